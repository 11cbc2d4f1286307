/*
 * Starts an embedded broker whose default destination policy turns on prioritized messages, then
 * checks that a queue returns messages highest priority first. setUp creates the broker only when
 * none exists, connects over the same TCP address, and opens one non-transacted, auto-acknowledge
 * session that the producer and consumer share. The test sends ten non-persistent messages with
 * priorities 0 to 9 in mixed order and expects to receive them as 9 down to 0. tearDown closes the
 * connection first, then stops the broker.
 */
package org.apache.activemq.priority;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;

public class JMSPriorityTest extends TestCase{

    protected BrokerService broker;
    /**
     * The query option sets the client prefetch to zero, so the consumer pulls a message only when
     * receive is called. Without it, messages sent early could be pushed to the consumer in
     * arrival order before the higher-priority ones reach the broker.
     */
    protected String bindAddress = "tcp://localhost:61616?jms.prefetchPolicy.all=0";
    
    protected Producer[] producers;
    protected Consumer[] consumers;
    
    protected String DESTINATION_NAME = "queue.priorityQueue";
    
    protected TextMessage payload;
    protected int MESSAGE_COUNT = 100;
    
    protected boolean isTopic = false;
    protected ConnectionFactory factory;
    protected Destination destination;
    
    protected MessageProducer producer;
    protected MessageConsumer consumer;
    protected Connection con;
    Session session;
    /**
     * @throws java.lang.Exception
     */
    protected void setUp() throws Exception {
        // tearDown sets broker back to null, so each test method starts on a fresh broker.
        if( broker == null ) {
            broker = createBroker();
        }
        factory  = createConnectionFactory();
        con = factory.createConnection();
        session =con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        payload = session.createTextMessage();
        destination = createDestination(session,DESTINATION_NAME);
        producer = session.createProducer(destination);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        // Consumers get no messages until the connection is started.
        con.start();
        super.setUp();
    }

    public void testQueuePriority() throws JMSException {
    	// The consumer exists before any send, so only the zero prefetch keeps "Message 2" from
    	// being delivered as soon as it is sent.
    	consumer = session.createConsumer(destination);
    	
    	sendMessage("Message 2", 2);
    	sendMessage("Message 5", 5);
    	sendMessage("Message 0", 0);
    	sendMessage("Message 3", 3);
    	sendMessage("Message 9", 9);
    	sendMessage("Message 4", 4);
    	sendMessage("Message 6", 6);
    	sendMessage("Message 1", 1);
    	sendMessage("Message 8", 8);
    	sendMessage("Message 7", 7);
    	
    	// receive waits up to 1000 ms and returns null on timeout, so a missing message fails here
    	// with a NullPointerException rather than an assertion failure.
    	String msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 9", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 8", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 7", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 6", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 5", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 4", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 3", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 2", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 1", msg);
    	
    	msg = ((TextMessage) consumer.receive(1000)).getText();
    	assertEquals("Message 0", msg);
    	
    	
    }
    
    /**
     * One TextMessage and one producer are reused for every send, with text and priority set just
     * before sending, so calls must not interleave.
     */
    public void sendMessage(String msg, int priority) throws JMSException{
    	payload.setText(msg);
    	producer.setPriority(priority);
    	producer.send(payload);
    }
    
    /**
     * @throws java.lang.Exception
     */
    protected void tearDown() throws Exception {
        super.tearDown();
        if( con != null ) {
            con.close();
        }
        if( broker != null ) {
            broker.stop();
            broker = null;
        }
    }
    protected Destination createDestination(Session s,String destinationName) throws JMSException {
        // isTopic is false by default, so a queue is used unless a subclass changes it.
        if( isTopic ){
            return s.createTopic(destinationName);
        } else {
            return s.createQueue(destinationName);
        }
    }

    protected BrokerService createBroker() throws Exception {
        BrokerService answer = new BrokerService();
        
        PolicyEntry policy = new PolicyEntry();
        // Setting this on the default entry applies priority ordering to every destination,
        // including the test queue.
        policy.setPrioritizedMessages(true);
        PolicyMap pMap = new PolicyMap();
        pMap.setDefaultEntry(policy);
        answer.setDestinationPolicy(pMap);
        
        configureBroker(answer);
        answer.start();
        return answer;
    }

    protected void configureBroker(BrokerService answer) throws Exception {
        answer.addConnector(bindAddress);
        // Deleting stored messages at startup keeps messages from earlier runs out of the expected
        // order.
        answer.setDeleteAllMessagesOnStartup(true);
    }

    protected ActiveMQConnectionFactory createConnectionFactory() throws Exception {
        return new ActiveMQConnectionFactory(bindAddress);
    }
}
