// Stand-in for the NovoPayment transaction switch, which cannot be had here: it does none of the switch's work,
// it echoes. It listens on PORT and answers each chunk of bytes it reads with the same bytes and a newline.
// Start: java stubs/NovoSwitchStub.java PORT
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class NovoSwitchStub {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			while (true) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						out.write('\n');
						out.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
