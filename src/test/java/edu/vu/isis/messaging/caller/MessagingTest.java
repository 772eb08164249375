/*
 * Tests the messaging framework through small subclasses. Relay is a module that records each
 * message and the thread that handled it. Link is an implementation that queues messages from the
 * framework and logs open and close calls. Framework exposes the protected factory and wiring
 * methods. Each test wires interfaces and modules, connects Links, sends messages and checks where
 * they arrive and on which thread. Sends that run on a pool thread are waited for with await;
 * sends made with processInNewThread false are checked at once with poll.
 */
package edu.vu.isis.messaging.caller;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import edu.vu.isis.messaging.*;

public class MessagingTest {

	static class Data extends RLPassableDataType {
		Data(RLMessageType type) {
			super(type);
		}
	}

	/** Records each message and its thread, then forwards it in that thread. */
	static class Relay extends RLModule {
		/**
		 * A blocking queue, so a test can wait for a delivery made on a pool thread.
		 */
		final BlockingQueue<RLMessage> received = new LinkedBlockingQueue<RLMessage>();
		/**
		 * Volatile so that the test thread sees the value a pool thread wrote.
		 */
		volatile Thread lastThread;

		/**
		 * With no types given, none are added; the tests expect such a relay to take every type,
		 * as "all" does below.
		 */
		Relay(String ID, RLMessageType... acceptedTypes) {
			super(ID);
			for(RLMessageType acceptedType : acceptedTypes) {
				addIncomingMessageType(acceptedType);
			}
		}

		@Override
		protected void incomingMessageHandler(RLMessage message) {
			lastThread = Thread.currentThread();
			received.add(message);
			sendMessageToNextModule(message, false);
		}
	}

	static class Link extends RLInterfaceImplementation {
		final BlockingQueue<RLMessage> received = new LinkedBlockingQueue<RLMessage>();
		/**
		 * A plain field rather than final, so a test can point two links at one list and read
		 * their combined order.
		 */
		List<String> log = new ArrayList<String>();
		String name = "";

		public void openInterface() {
			log.add("open " + name);
		}

		public void closeInterface() {
			log.add("close " + name);
		}

		public void handleMessageFromFramework(RLMessage message) {
			received.add(message);
		}

		void send(RLMessage message) {
			sendMessageToFramework(message);
		}

		void send(RLMessage message, boolean processInNewThread) {
			sendMessageToFramework(message, processInNewThread);
		}
	}

	static class Framework extends RLFramework {
		RLInterface addInterface(String ID) {
			return createInterface(ID);
		}

		Relay addRelay(String ID, RLMessageType... acceptedTypes) {
			return (Relay) createModule(ID, new Relay(ID, acceptedTypes));
		}

		Link connect(String ID) {
			Link link = new Link();
			// Fails the test here if the ID matches no interface.
			assertTrue(connectInterfaceToImplementation(ID, link));
			return link;
		}
	}

	static RLMessage message(RLMessageType type) {
		return new RLMessage(new Data(type));
	}

	/**
	 * Returns null after five seconds, so a missed delivery fails an assertion instead of hanging
	 * the test.
	 */
	static RLMessage await(BlockingQueue<RLMessage> queue) throws InterruptedException {
		return queue.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void wiringCarriesMessageFromInputThroughModulesToOutput() throws Exception {
		Framework framework = new Framework();
		RLInterface input = framework.addInterface("in");
		Relay first = framework.addRelay("first");
		Relay second = framework.addRelay("second");
		input.addOutgoingModule(first);
		first.addOutgoingModule(second);
		second.addOutgoingModule(framework.addInterface("out"));
		Link in = framework.connect("in"), out = framework.connect("out");

		RLMessage sent = message(RLMessageType.GPS_COORDINATE);
		in.send(sent);
		// The default send is handled on a pool thread, so the test waits rather than polls.
		assertSame(sent, await(out.received));
	}

	@Test
	public void connectLinksFirstInterfaceWithIDBothWays() {
		Framework framework = new Framework();
		RLInterface io = framework.addInterface("io");
		Relay echo = framework.addRelay("echo");
		Relay other = framework.addRelay("other");
		io.addOutgoingModule(echo);
		echo.addOutgoingModule(io);
		// A second interface with the same ID: connect attaches only to the first, so "other" must
		// receive nothing.
		framework.addInterface("io").addOutgoingModule(other);
		Link link = framework.connect("io");
		assertFalse(framework.connectInterfaceToImplementation("unknown", new Link()));

		RLMessage sent = message(RLMessageType.BYTE_STREAM);
		link.send(sent, false);
		// With false, the whole round trip io → echo → io runs in this thread, so the message is
		// already queued.
		assertSame(sent, link.received.poll());
		assertTrue(other.received.isEmpty());
	}

	@Test
	public void startOpensAndStopClosesConnectedImplementationsInOrder() {
		Framework framework = new Framework();
		framework.addInterface("a");
		framework.addInterface("unconnected");
		framework.addInterface("c");
		// Connected c first, yet the expected log opens a first: the order follows interface
		// creation, and the unconnected interface adds no entry.
		Link c = framework.connect("c"), a = framework.connect("a");
		a.log = c.log;
		a.name = "a";
		c.name = "c";

		framework.startProcessing();
		framework.stopProcessing();
		assertEquals(List.of("open a", "open c", "close a", "close c"), c.log);
	}

	@Test
	public void inboundRunsOnPoolByDefaultAndInCallerThreadOnRequest() throws Exception {
		Framework framework = new Framework();
		Relay relay = framework.addRelay("relay");
		framework.addInterface("in").addOutgoingModule(relay);
		Link link = framework.connect("in");

		link.send(message(RLMessageType.BYTE_STREAM));
		assertNotNull(await(relay.received));
		assertNotSame(Thread.currentThread(), relay.lastThread);

		link.send(message(RLMessageType.BYTE_STREAM), false);
		assertNotNull(relay.received.poll());
		assertSame(Thread.currentThread(), relay.lastThread);

		// A Link never connected to an interface: its send must not reach the relay.
		new Link().send(message(RLMessageType.BYTE_STREAM), false);
		assertTrue(relay.received.isEmpty());
	}

	@Test
	public void modulesReceiveOnlyTheirTypesAndOncePerLink() {
		Framework framework = new Framework();
		RLInterface input = framework.addInterface("in");
		Relay bytesOnly = framework.addRelay("bytes", RLMessageType.BYTE_STREAM);
		Relay everything = framework.addRelay("all");
		input.addOutgoingModule(bytesOnly);
		input.addOutgoingModule(everything);
		// The same module linked twice: each of the two sends reaches it twice, 2 × 2 = 4, while
		// bytesOnly keeps only the BYTE_STREAM message.
		input.addOutgoingModule(everything);
		Link link = framework.connect("in");

		RLMessage bytes = message(RLMessageType.BYTE_STREAM);
		link.send(message(RLMessageType.GPS_COORDINATE), false);
		link.send(bytes, false);
		assertEquals(List.of(bytes), new ArrayList<RLMessage>(bytesOnly.received));
		assertEquals(4, everything.received.size());
	}

	@Test
	public void moduleOutputReachesConnectedImplementationOnly() {
		Framework framework = new Framework();
		Relay relay = framework.addRelay("relay");
		framework.addInterface("in").addOutgoingModule(relay);
		// Output to an interface with no implementation is dropped, and "out" still gets the
		// message.
		relay.addOutgoingModule(framework.addInterface("unconnected"));
		relay.addOutgoingModule(framework.addInterface("out"));
		Link in = framework.connect("in"), out = framework.connect("out");

		RLMessage sent = message(RLMessageType.RESULT_DATA);
		in.send(sent, false);
		assertSame(sent, out.received.poll());
	}

	@Test
	public void monitorsSeeEverySentMessageUntilReplacedOrUnregistered() throws Exception {
		Framework framework = new Framework();
		Relay relay = framework.addRelay("relay");
		framework.addInterface("in").addOutgoingModule(relay);
		relay.addOutgoingModule(framework.addRelay("filtered", RLMessageType.BYTE_STREAM));
		Link link = framework.connect("in");
		BlockingQueue<RLMessage> first = new LinkedBlockingQueue<RLMessage>();
		BlockingQueue<RLMessage> second = new LinkedBlockingQueue<RLMessage>();
		List<Thread> firstThreads = new ArrayList<Thread>();

		// Callbacks run off the caller's thread even when the send uses false, hence await and the
		// thread check below.
		assertTrue(framework.registerCallbackMonitorWithModule("relay", "watch", message -> {
			firstThreads.add(Thread.currentThread());
			first.add(message);
		}));
		RLMessage sent = message(RLMessageType.GPS_COORDINATE);
		link.send(sent, false);
		assertSame(sent, await(first));
		assertNotSame(Thread.currentThread(), firstThreads.get(0));

		// Registering under the same name replaces the first callback, so "first" must stay empty
		// from here on.
		assertTrue(framework.registerCallbackMonitorWithModule("relay", "watch", second::add));
		link.send(sent, false);
		assertSame(sent, await(second));

		assertTrue(framework.unregisterCallbackMonitorWithModule("relay", "watch"));
		link.send(sent, false);
		// Waits briefly to show that nothing arrives after unregistering.
		assertNull(second.poll(200, TimeUnit.MILLISECONDS));
		assertTrue(first.isEmpty());

		assertFalse(framework.registerCallbackMonitorWithModule("unknown", "watch", first::add));
		// "in" names an interface, not a module, so registering fails.
		assertFalse(framework.registerCallbackMonitorWithModule("in", "watch", first::add));
		assertFalse(framework.unregisterCallbackMonitorWithModule("in", "watch"));

		// "quiet" keeps a monitor in place while another thread adds and removes "churn" during
		// 20000 sends; the test passes only if no send throws.
		framework.registerCallbackMonitorWithModule("relay", "quiet", message -> {});
		Thread churn = new Thread(() -> {
			while(!Thread.currentThread().isInterrupted()) {
				framework.registerCallbackMonitorWithModule("relay", "churn", message -> {});
				framework.unregisterCallbackMonitorWithModule("relay", "churn");
			}
		});
		churn.start();
		try {
			for(int i = 0; i < 20000; i++) {
				link.send(sent, false);
			}
		} finally {
			// In finally, so the churn thread is stopped even when a send throws.
			churn.interrupt();
		}
	}

	@Test
	public void messageTakesDataTypeAndCopySharesData() {
		Data data = new Data(RLMessageType.EPHEMERIS_DATA);
		RLMessage message = new RLMessage(data);
		assertEquals(RLMessageType.EPHEMERIS_DATA, message.messageType);
		// The copy constructor keeps the same data object.
		assertSame(data, new RLMessage(message).data);

		// The cast selects the data constructor over the copy constructor; null data yields
		// NULL_MESSAGE.
		RLMessage empty = new RLMessage((RLPassableDataType) null);
		assertEquals(RLMessageType.NULL_MESSAGE, empty.messageType);
		assertNull(empty.data);
	}
}
