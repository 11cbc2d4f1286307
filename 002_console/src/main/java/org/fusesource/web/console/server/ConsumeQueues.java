/*
 * Spring component with a Camel @MessageDriven method. It receives each message sent to
 * activemq:Example.Empty and prints its headers and body. The constructor's print shows when
 * Spring creates the bean.
 */
package org.fusesource.web.console.server;

import java.util.Map;

import org.apache.camel.Headers;
import org.apache.camel.MessageDriven;
import org.springframework.stereotype.Component;

@Component
public class ConsumeQueues {

    public ConsumeQueues() {
        System.out.println("Consuming from queue!");
    }

    @MessageDriven(uri = "activemq:Example.Empty")
    public void onMessage(@Headers Map headers, String payload) {
        System.out.println("Consuming headers: " + headers + " payload: " + payload);
    }
}
