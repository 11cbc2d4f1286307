package org.apache.activemq.priority;

/**
 * A message consumer of the priority test. The test declares a field of this type and receives
 * through its own MessageConsumer.
 */
public class Consumer {
}
