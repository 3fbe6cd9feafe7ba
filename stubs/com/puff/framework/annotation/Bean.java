// Stand-in for the Puff framework's Bean annotation, which no registry serves: BeanFactory keeps
// the class's instance under id.
package com.puff.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bean {

	String id();
}
