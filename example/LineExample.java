import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import edu.vu.isis.messaging.*;

/**
 * Reads standard input line by line and passes each line from an input interface through a module
 * that upper-cases it to an output interface, with a monitor on the module.
 */
public class LineExample extends RLFramework {

	// One permit for each line printed by the output or the monitor.
	private static final Semaphore printed = new Semaphore(0);

	static class Text extends RLPassableDataType {
		final String text;

		Text(RLMessageType messageType, String text) {
			super(messageType);
			this.text = text;
		}
	}

	static class UpperCaseModule extends RLModule {
		UpperCaseModule(String ID) {
			super(ID);
			addIncomingMessageType(RLMessageType.BYTE_STREAM);
		}

		@Override
		protected void incomingMessageHandler(RLMessage message) {
			String line = ((Text) message.data).text;
			sendMessageToNextModule(new RLMessage(new Text(RLMessageType.PROCESSED_DATA, line.toUpperCase())));
		}
	}

	/** Reads all of standard input when opened. */
	static class LineReader extends RLInterfaceImplementation {
		int linesSent = 0;

		@Override
		public void openInterface() {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			try {
				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					// An empty line carries no data, so it is sent as a NULL_MESSAGE.
					Text data = line.isEmpty() ? null : new Text(RLMessageType.BYTE_STREAM, line);
					sendMessageToFramework(new RLMessage(data));
					if(data != null) {
						linesSent++;
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void closeInterface() {
		}

		@Override
		public void handleMessageFromFramework(RLMessage message) {
		}
	}

	static class LinePrinter extends RLInterfaceImplementation {
		@Override
		public void openInterface() {
		}

		@Override
		public void closeInterface() {
		}

		@Override
		public void handleMessageFromFramework(RLMessage message) {
			System.out.println("output: " + ((Text) message.data).text);
			printed.release();
		}
	}

	LineExample() {
		RLInterface input = createInterface("input");
		RLModule upperCase = createModule("upper", new UpperCaseModule("upper"));
		RLInterface output = createInterface("output");
		input.addOutgoingModule(upperCase);
		upperCase.addOutgoingModule(output);
	}

	public static void main(String[] args) throws InterruptedException {
		LineExample framework = new LineExample();
		LineReader reader = new LineReader();
		framework.connectInterfaceToImplementation("input", reader);
		framework.connectInterfaceToImplementation("output", new LinePrinter());
		framework.registerCallbackMonitorWithModule("upper", "printer", message -> {
			System.out.println("monitor: " + message.messageType + " " + ((Text) message.data).text);
			printed.release();
		});

		framework.startProcessing();
		framework.stopProcessing();
		// The modules' pool threads outlive the work, so the example exits once every line is printed.
		System.exit(printed.tryAcquire(2 * reader.linesSent, 10, TimeUnit.SECONDS) ? 0 : 1);
	}
}
