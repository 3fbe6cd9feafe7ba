/*
 * Calling run makes BeanFactory load the cn.ralsavio.ftp.service.impl package.
 */
package cn.ralsavio.ftp;

import com.puff.ioc.BeanFactory;

public class StartInJar {
    public void run() {
        BeanFactory.loadPackage("cn.ralsavio.ftp.service.impl");
    }
}
