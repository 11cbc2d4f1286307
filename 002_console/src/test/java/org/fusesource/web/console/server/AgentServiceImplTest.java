/*
 * Runs the agent service in process, calling its methods directly after one init that every test
 * shares. Because the broker is shared, each test creates its own queues by name through the
 * broker's addQueue operation, and the queue helper builds their MBean names. The send and texts
 * helpers put text messages on a queue through the service and browse their bodies back in queue
 * order. Between them the tests cover log capture, log file search, JMX browsing, message moves,
 * dead-letter retry, Camel consumption, the asynchronous proxy and startup loading.
 */
package org.fusesource.web.console.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.fusesource.web.console.client.common.AgentServiceAsync;
import org.fusesource.web.console.client.common.DestinationMessage;
import org.fusesource.web.console.client.common.LogEvent;
import org.fusesource.web.console.client.common.LogFilter;
import org.fusesource.web.console.client.common.LogLevel;
import org.fusesource.web.console.client.common.LogResults;
import org.fusesource.web.console.client.common.MBeanAttribute;
import org.fusesource.web.console.client.common.MBeanName;
import org.fusesource.web.console.client.common.MBeanOperation;
import org.fusesource.web.console.client.common.util.LogFile;
import org.fusesource.web.console.client.common.util.LogMessage;
import org.fusesource.web.console.client.common.util.SearchResults;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gwt.user.client.rpc.AsyncCallback;

import static org.junit.Assert.*;

/**
 * Drives the agent service through its servlet, against the broker and Camel that fuse-console.xml
 * starts once for all the tests.
 */
public class AgentServiceImplTest {
    private static final String BROKER = "org.apache.activemq:BrokerName=localhost,Type=Broker";
    /**
     * The single instance is shared by all tests, so whatever one test leaves on the broker, such
     * as queues and messages, stays there for the tests that follow.
     */
    private static AgentServiceImpl service = new AgentServiceImpl();

    @BeforeClass
    public static void startServlet() throws Exception {
        // init must run before any other call. The check that the broker MBean is registered shows
        // the broker is up before any test starts.
        service.init();
        assertTrue(service.getMbeanServer().isRegistered(new javax.management.ObjectName(BROKER)));
    }

    private static String queue(String name) {
        return "org.apache.activemq:BrokerName=localhost,Type=Queue,Destination=" + name;
    }

    private static LogFilter filter(LogLevel level, String message) {
        LogFilter filter = new LogFilter();
        filter.setLevel(level);
        filter.setMessage(message);
        return filter;
    }

    @Test
    public void logEventsAreCapturedAndFiltered() {
        // An empty message filter at INFO matches every captured event, and the test expects at
        // least one from startup.
        List<LogEvent> events = service.getLogEvents(filter(LogLevel.INFO, "")).getEvents();
        assertTrue(events.size() > 0);
        LogEvent started = service.getLogEvents(filter(LogLevel.INFO, "started")).getEvents().get(0);
        assertEquals(LogLevel.INFO, started.getLevel());
        assertNotNull(started.getThreadName());
        assertNotNull(started.getTimeStamp());

        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("test.logger");
        // The logger is set to DEBUG so the debug call is really logged whatever the inherited
        // level is. The INFO filter must then exclude the line and the DEBUG filter must find
        // exactly one.
        logger.setLevel(org.apache.log4j.Level.DEBUG);
        logger.debug("a debug line");
        assertTrue(service.getLogEvents(filter(LogLevel.INFO, "a debug line")).getEvents().isEmpty());
        assertEquals(1, service.getLogEvents(filter(LogLevel.DEBUG, "a debug line")).getEvents().size());
        // With level and message left null, only the logger name restricts the result, and that
        // name matches the one debug line.
        LogFilter byLogger = filter(null, null);
        byLogger.setLoggerName("test.logger");
        assertEquals(1, service.getLogEvents(byLogger).getEvents().size());
        // LogFilter compares by value, and the level alone is enough to make two filters differ.
        assertEquals(filter(LogLevel.INFO, "x"), filter(LogLevel.INFO, "x"));
        assertFalse(filter(LogLevel.INFO, "x").equals(filter(LogLevel.WARN, "x")));
    }

    @Test
    public void logFileSearch() throws Exception {
        // The test needs the ACTIVEMQ_HOME environment variable and expects data/activemq.log to
        // be the only log file the service lists there.
        File data = new File(System.getenv("ACTIVEMQ_HOME"), "data");
        data.mkdirs();
        File log = new File(data, "activemq.log");
        FileWriter writer = new FileWriter(log);
        // Six lines: INFO, DEBUG, ERROR, a two-line stack trace, then WARN.
        writer.write("1 INFO started\n2 DEBUG detail\n3 ERROR failed\njava.lang.Exception: boom\n\tat Foo.bar\n"
                + "6 WARN careful\n");
        writer.close();

        LogFile[] files = service.getLogFiles();
        assertEquals(1, files.length);
        assertEquals("activemq.log", files[0].getName());

        // At WARN with the last argument true, the results are the ERROR line, both stack trace
        // lines and the WARN line, numbered 3 to 6 from 1. The row count is 6, every line in the
        // file.
        SearchResults results = service.getLogs(files[0].getPath(), "WARN", 0, true);
        assertEquals(6, results.getRowCount());
        List<String> lines = new ArrayList<String>();
        for (LogMessage message : results.getResults()) {
            lines.add(message.getLineNumber() + ":" + message.getLine());
        }
        assertEquals(Arrays.asList("3:3 ERROR failed", "4:java.lang.Exception: boom", "5:\tat Foo.bar",
                "6:6 WARN careful"), lines);
        // With false only the ERROR and WARN lines come back, so the stack trace lines are kept
        // only when the flag is true.
        assertEquals(2, service.getLogs(files[0].getPath(), "WARN", 0, false).getResults().length);
        assertEquals(1, service.getLogs(files[0].getPath(), "INFO", 1, false).getResults().length);

        File outside = new File(data.getParentFile(), "other.log");
        // The file is created so the call below fails because of where the path points, not
        // because the file is missing.
        outside.createNewFile();
        try {
            // A path that climbs out of the data folder through ".." must be rejected with this
            // exact message.
            service.getLogs(new File(data, "../other.log").getPath(), "INFO", 0, false);
            fail("a file outside the data folder was read");
        } catch (IllegalArgumentException e) {
            assertEquals("Log file is not in the log directory", e.getMessage());
        }
    }

    @Test
    public void jmxBrowsing() throws Exception {
        MBeanName[] all = service.getMBeans();
        MBeanName broker = null;
        for (MBeanName name : all) {
            if (name.getName().equals(BROKER)) {
                broker = name;
            }
        }
        assertNotNull(broker);
        // The tree path is the domain followed by the values of BrokerName and Type.
        assertEquals(Arrays.asList("org.apache.activemq", "localhost", "Broker"), Arrays.asList(broker.getTreePath()));

        service.invoke(BROKER, "addQueue", new String[]{"Browse.Me"}, new String[]{"java.lang.String"});
        // The search keeps names containing the text that lie under the tree prefix
        // "org.apache.activemq/localhost". The returned name lists its keys in sorted order,
        // BrokerName, Destination, Type, which is not the order the queue helper builds them in.
        MBeanName[] found = service.getMBeans("Browse.Me", Arrays.asList("org.apache.activemq/localhost"));
        assertEquals(1, found.length);
        assertEquals("org.apache.activemq:BrokerName=localhost,Destination=Browse.Me,Type=Queue", found[0].getName());
        assertEquals(0, service.getMBeans("Browse.Me", Arrays.asList("java.lang")).length);
        // A null text with an empty prefix matches every MBean.
        assertEquals(service.getMBeans().length, service.getMBeans(null, Arrays.asList("")).length);

        MBeanAttribute[] attributes = service.getAttributes(BROKER);
        assertTrue(attributes.length > 5);
        // The result has one row per MBean and one column per requested attribute, in request
        // order. Only the attribute names are given here.
        MBeanAttribute[][] chosen = service.getAttributes(new String[]{BROKER},
                new MBeanAttribute[]{new MBeanAttribute("BrokerName", null, null, null),
                        new MBeanAttribute("Queues", null, null, null)});
        assertEquals("localhost", chosen[0][0].getValue());
        // The Queues value, a list of queue names, comes back as text starting with "[" that
        // contains the new queue's MBean name.
        assertTrue(chosen[0][1].getValue(), chosen[0][1].getValue().startsWith("["));
        assertTrue(chosen[0][1].getValue().contains("BrokerName=localhost,Destination=Browse.Me,Type=Queue"));
        assertEquals(2, service.getAttributes(new String[]{BROKER, queue("Browse.Me")}).length);

        MBeanOperation removeMatching = null;
        for (MBeanOperation operation : service.getOperations(queue("Browse.Me"))) {
            // removeMatchingMessages is overloaded, so the two-parameter form is picked by
            // counting its parameters.
            if (operation.getName().equals("removeMatchingMessages") && operation.getParameterTypes().length == 2) {
                removeMatching = operation;
            }
        }
        assertNotNull(removeMatching);
        assertEquals("int", removeMatching.getParameterTypes()[1]);
        assertEquals("int", removeMatching.getReturnType());

        send("Browse.Me", "keep", "remove");
        assertEquals(2, texts("Browse.Me").size());
        // Arguments travel as strings and are converted by the listed parameter types, so "1"
        // becomes the int limit. The count removed comes back as the string "1", leaving one of
        // the two messages.
        assertEquals("1", service.invoke(queue("Browse.Me"), "removeMatchingMessages",
                new String[]{"JMSMessageID IS NOT NULL", "1"}, removeMatching.getParameterTypes()));
        assertEquals(1, texts("Browse.Me").size());
    }

    private List<String> texts(String queueName) {
        List<String> answer = new ArrayList<String>();
        for (Object message : service.getDestinationMessages(queue(queueName))) {
            answer.add(((DestinationMessage) message).getText());
        }
        return answer;
    }

    private List<String> send(String queueName, String... texts) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (String text : texts) {
            DestinationMessage message = new DestinationMessage();
            message.setText(text);
            ids.add(service.sendMessage(queue(queueName), message));
        }
        return ids;
    }

    @Test
    public void queueMessages() throws Exception {
        // Work.B is created ahead of time so that copies and moves have a target.
        service.invoke(BROKER, "addQueue", new String[]{"Work.A"}, new String[]{"java.lang.String"});
        service.invoke(BROKER, "addQueue", new String[]{"Work.B"}, new String[]{"java.lang.String"});
        List<String> ids = send("Work.A", "one", "two", "three", "four");
        List browsed = service.getDestinationMessages(queue("Work.A"));
        // Browsing keeps send order: the first browsed message carries the first id that was sent.
        assertEquals(ids.get(0), ((DestinationMessage) browsed.get(0)).getMessageId());
        assertEquals(Arrays.asList("one", "two", "three", "four"), texts("Work.A"));

        // ids 0 to 3 are "one" to "four". "one" is copied and stays in Work.A, "two" and "three"
        // are moved, and "four" is deleted, leaving ["one"] in A and ["one", "two", "three"] in B.
        // moveMessageTo takes plain queue names where the other calls take MBean names.
        service.copyMessages(queue("Work.A"), ids.subList(0, 1), "Work.B");
        service.moveMessages(queue("Work.A"), ids.subList(1, 2), "Work.B");
        assertTrue(service.moveMessageTo(ids.get(2), "Work.A", "Work.B"));
        service.deleteMessages(queue("Work.A"), ids.subList(3, 4));
        assertEquals(Arrays.asList("one"), texts("Work.A"));
        assertEquals(Arrays.asList("one", "two", "three"), texts("Work.B"));
    }

    @Test
    public void retryFromDeadLetterQueue() throws Exception {
        service.invoke(BROKER, "addQueue", new String[]{"Retry.Me"}, new String[]{"java.lang.String"});
        Connection connection = new ActiveMQConnectionFactory("vm://localhost").createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // Sent with persistent delivery, priority 4 and a time to live of 1 ms, so the message
        // expires during the 100 ms sleep.
        session.createProducer(null).send(session.createQueue("Retry.Me"), session.createTextMessage("expired"),
                DeliveryMode.PERSISTENT, 4, 1);
        Thread.sleep(100);
        // The connection starts only after the sleep, so the consumer sees the queue only once the
        // message has expired, and the receive must time out with null.
        connection.start();
        assertNull(session.createConsumer(session.createQueue("Retry.Me")).receive(500));
        connection.close();
        assertEquals(new ArrayList<String>(), texts("Retry.Me"));
        List<String> dead = new ArrayList<String>();
        for (Object message : service.getDestinationMessages(queue("ActiveMQ.DLQ"))) {
            dead.add(((DestinationMessage) message).getMessageId());
        }
        // The test expects exactly one message in ActiveMQ.DLQ, the expired one, so no other test
        // may leave expired messages there.
        assertEquals(1, dead.size());

        // Retrying returns the number of messages sent back, and the message reappears on its
        // original queue with its text.
        assertEquals(1, service.retryMessages(queue("ActiveMQ.DLQ"), dead));
        assertEquals(Arrays.asList("expired"), texts("Retry.Me"));
    }

    @Test
    public void camelConsumesExampleEmpty() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing capture, so text printed from other threads
        // shows up at once.
        System.setOut(new PrintStream(printed, true));
        try {
            send("Example.Empty", "hello camel");
            // Polls every 100 ms, at most 50 times, about 5 s in all, until the consumer of
            // Example.Empty has printed the payload.
            for (int i = 0; i < 50 && !printed.toString().contains("payload: hello camel"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The real stream is restored in finally, even when the send throws.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("payload: hello camel"));
    }

    @Test
    public void asyncProxyAnswersThroughCallback() {
        // A one-element array lets the anonymous callback hand its result back to the test method.
        final Object[] answer = new Object[1];
        AsyncCallback callback = new AsyncCallback() {
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            public void onFailure(Throwable caught) {
                answer[0] = caught;
            }
        };
        AgentServiceAsync async = service.newInstance();
        async.getLogEvents(filter(LogLevel.INFO, "started"), callback);
        // The asserts follow the call directly, so the proxy from newInstance must call back
        // before it returns.
        assertTrue(answer[0] instanceof LogResults);
        assertFalse(((LogResults) answer[0]).getEvents().isEmpty());

        async.getLogs("", "INFO", 0, false, callback);
        // A failure reaches onFailure as the thrown exception itself: an empty path is rejected
        // with IllegalArgumentException.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof IllegalArgumentException);
    }

    @Test
    public void loadActivemqStartsTheContextOnTheClassPath() throws Exception {
        File beans = File.createTempFile("beans", ".xml");
        FileWriter writer = new FileWriter(beans);
        // A Spring beans document with no beans at all.
        writer.write("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN 2.0//EN\" "
                + "\"http://www.springframework.org/dtd/spring-beans-2.0.dtd\"><beans/>");
        writer.close();
        final URL emptyContext = beans.toURI().toURL();
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // An empty context stands in for fuse-console.xml, whose broker already runs.
        thread.setContextClassLoader(new ClassLoader(loader) {
            // Only fuse-console.xml is redirected to the empty context. Every other resource goes
            // to the original loader.
            public URL getResource(String name) {
                return name.equals("fuse-console.xml") ? emptyContext : super.getResource(name);
            }
        });
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ActivemqUtil.loadActivemq();
        } finally {
            System.setOut(out);
            // The class loader and the output stream are restored in finally so later tests see
            // neither change.
            thread.setContextClassLoader(loader);
        }
        // loadActivemq must print a "has started!" message for the loaded context.
        assertTrue(printed.toString(), printed.toString().contains("has started!"));
    }
}
