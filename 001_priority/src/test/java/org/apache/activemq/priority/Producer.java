package org.apache.activemq.priority;

/**
 * A message producer of the priority test. The test declares a field of this type and sends
 * through its own MessageProducer.
 */
public class Producer {
}
