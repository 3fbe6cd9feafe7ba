// Stand-in for the Puff framework's BeanFactory, which no registry serves: creates each @Bean class
// of a package, from a folder or a jar, and keeps it under its id.
package com.puff.ioc;

import com.puff.framework.annotation.Bean;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeanFactory {

	private static final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();

	public static void loadPackage(String packageName) {
		try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackagesNonRecursive(packageName).scan()) {
			for (ClassInfo info : scan.getClassesWithAnnotation(Bean.class)) {
				Class<?> clazz = info.loadClass();
				beans.put(clazz.getAnnotation(Bean.class).id(), clazz.getDeclaredConstructor().newInstance());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create the beans of " + packageName, e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String id) {
		return (T) beans.get(id);
	}
}
