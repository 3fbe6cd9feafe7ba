/*
 * Uploads one local image to the root directory of an FTP server, filling in the connection
 * settings by hand and printing the stack trace of any failure.
 */
import cn.ralsavio.ftp.FtpClient;
import cn.ralsavio.ftp.model.FtpServer;

import java.io.File;

public class Test {

    public static void main(String[] args) {

        FtpServer ftpServer = new FtpServer();
        ftpServer.setPasv_mode("1");
        ftpServer.setEncoding("UTF-8");
        ftpServer.setUsername("ftpuser");
        ftpServer.setPasswd("your-password");
        ftpServer.setPath("/");
        ftpServer.setPort(21);
        // The server address comes from the ftp.server_ip system property, with the given default
        // used when the property is unset.
        ftpServer.setServer_ip(System.getProperty("ftp.server_ip", "203.0.113.10"));
        FtpClient client = new FtpClient(ftpServer);
        try {
            client.upload(new File("/Users/someuser/Desktop/2.png"), "/", "2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
