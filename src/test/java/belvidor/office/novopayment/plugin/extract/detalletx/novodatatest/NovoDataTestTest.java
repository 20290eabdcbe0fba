package belvidor.office.novopayment.plugin.extract.detalletx.novodatatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class NovoDataTestTest {

	private static String runMain(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			NovoDataTest.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void mainSendsFrameWithNewTraceAndPrintsReplyAndTallies() throws Exception {
		String frame = "1010abcdef    99900001000000713999000DEBITO TRANSF MAESTRA";
		String[] received = new String[1];
		try (ServerSocket server = new ServerSocket(0)) {
			Thread peer = new Thread(() -> {
				try (Socket socket = server.accept()) {
					byte[] data = new byte[frame.length()];
					new DataInputStream(socket.getInputStream()).readFully(data);
					received[0] = new String(data, "US-ASCII");
					socket.getOutputStream().write("REPLY 00\n".getBytes("US-ASCII"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			peer.start();
			String printed = runMain("127.0.0.1", String.valueOf(server.getLocalPort()), frame);
			peer.join(5000);
			assertTrue(received[0], received[0].matches("1010\\d{6}    99900001000000713999000DEBITO TRANSF MAESTRA"));
			assertTrue(printed, printed.contains("msg: REPLY 00"));
			assertTrue(printed, printed.contains("Enviadas: 1"));
			assertTrue(printed, printed.contains("Leidas: 1"));
		}
	}

	@Test
	public void mainWithTwoArgumentsDoesNothing() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			assertEquals("", runMain("127.0.0.1", String.valueOf(server.getLocalPort())));
		}
	}

	@Test
	public void readDataReturnsWholeBlockSentInPartsAndShortReplyAtEnd() throws Exception {
		char[] block = new char[1000];
		Arrays.fill(block, 'x');
		String reply = new String(block);
		try (ServerSocket server = new ServerSocket(0)) {
			NovoDataTest client = new NovoDataTest("127.0.0.1", server.getLocalPort());
			try (Socket socket = server.accept()) {
				Thread peer = new Thread(() -> {
					try {
						OutputStream out = socket.getOutputStream();
						out.write(reply.substring(0, 400).getBytes("US-ASCII"));
						Thread.sleep(300);
						out.write((reply.substring(400) + "short").getBytes("US-ASCII"));
						socket.shutdownOutput();
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				peer.start();
				assertEquals(reply, client.readData());
				assertEquals("short", client.readData());
				peer.join(5000);
			}
		}
	}

	@Test
	public void readData3KeepsLinesThatArriveTogether() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			NovoDataTest client = new NovoDataTest("127.0.0.1", server.getLocalPort());
			try (Socket socket = server.accept()) {
				socket.getOutputStream().write("REPLY 1\nREPLY 2\n".getBytes("US-ASCII"));
				socket.shutdownOutput();
				assertEquals("REPLY 1", client.readData_3());
				assertEquals("REPLY 2", client.readData_3());
			}
		}
	}

	@Test
	public void sendDataAndSendData2DeliverWholeFrame() throws Exception {
		String data = "103031100010021632314461410155270866";
		String accented = "ABONO NI\u00d1O";
		try (ServerSocket server = new ServerSocket(0)) {
			NovoDataTest client = new NovoDataTest("127.0.0.1", server.getLocalPort());
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				client.sendData2(data);
				byte[] got = new byte[data.length()];
				in.readFully(got);
				assertEquals(data, new String(got, "US-ASCII"));
				client.sendData(accented);
				got = new byte[accented.getBytes().length];
				in.readFully(got);
				assertEquals(accented, new String(got));
			}
		}
	}

	@Test
	public void readData2SeparatesMessagesBehindLengthHeaders() throws Exception {
		char[] longMsg = new char[186];
		Arrays.fill(longMsg, 'a');
		String first = new String(longMsg);
		String second = "bcdef";
		String chunk = "\u0000\u00ba" + first + "\u0000\u0005" + second;
		try (ServerSocket server = new ServerSocket(0)) {
			NovoDataTest client = new NovoDataTest("127.0.0.1", server.getLocalPort());
			try (Socket socket = server.accept()) {
				OutputStream out = socket.getOutputStream();
				out.write(chunk.getBytes("ISO-8859-1"));
				assertEquals(Arrays.asList(first, second), client.readData_2());
				char[] block = new char[1000];
				Arrays.fill(block, 'c');
				String third = new String(block);
				out.write(("\u0003\u00e8" + third + "\u0000\u0064" + first.substring(0, 100)).getBytes("ISO-8859-1"));
				assertEquals(Arrays.asList(third, first.substring(0, 100)), client.readData_2());
			}
		}
	}

	@Test
	public void makeGivesFibonacciFromZero() {
		assertEquals(0, NovoDataTest.make(1));
		assertEquals(1, NovoDataTest.make(3));
		assertEquals(34, NovoDataTest.make(10));
	}
}
