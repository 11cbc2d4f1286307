/*
 * Starts the console's Spring context and gives its broker to the local agent service. loadSpring
 * reads fuse-console.xml from the classpath and passes the context to init. init starts the
 * context and looks up BrokerService beans. When there is exactly one, it sets that broker on the
 * service and returns its management MBean server; with none or several it returns null and leaves
 * the service untouched.
 */
package org.fusesource.web.console.server;

import javax.management.MBeanServer;

import org.apache.activemq.broker.BrokerService;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringLoader {

    public static MBeanServer loadSpring(LocalAgentServiceImpl service)
                    throws Exception {
        ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(
                        "fuse-console.xml");
        appContext.setClassLoader(SpringLoader.class.getClassLoader());
        return init(service, appContext);
    }

    public static MBeanServer init(LocalAgentServiceImpl service,
                    AbstractXmlApplicationContext appContext) {
        appContext.start();

        String[] names = appContext
                        .getBeanNamesForType(BrokerService.class);
        if (names.length == 1) {
            BrokerService brokerService = (BrokerService) appContext
                            .getBean(names[0]);
            service.setBrokerService(brokerService);
            return brokerService.getManagementContext().getMBeanServer();
        }
        return null;
    }

}
