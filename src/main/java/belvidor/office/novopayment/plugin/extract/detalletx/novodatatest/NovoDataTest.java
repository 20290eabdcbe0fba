/*
 * Runs a command-line client that opens a TCP socket to a host and port, sends one message built
 * from a command-line template, and prints the reply. The constructor opens the socket and resets
 * the static counters, and the send and read methods then share that connection. Replies can be
 * read in three ways: as a fixed 1000-character block, as one newline-terminated line, or as
 * messages each framed by a two-character length header. testSending uses the line reader.
 * setHeaderMsgLength builds a header of the kind separateMsg parses.
 */
package belvidor.office.novopayment.plugin.extract.detalletx.novodatatest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NovoDataTest  {
	 private Socket socketIn;
     private DataOutputStream dataOutputStream;
     /**
      * This reader and bufferedReader wrap the same socket stream but buffer independently, so
      * data already buffered by one is not visible to the other.
      */
     private InputStreamReader inputStreamReader;
     private BufferedReader bufferedReader;
     static NovoDataTest novoDataTest;
     
     /**
      * The sent and read counters are static, so they are shared by every instance, and each new
      * connection resets them to zero.
      */
     static int enviadas;
     static int leidas;
     private static String host;
     private static int port;
     private static String trama;
     
	/**
	 * Throws IOException if the connection cannot be opened, and in that case the counters keep
	 * their previous values.
	 */
	public NovoDataTest(String host, int port) throws IOException {
		this.socketIn =  new Socket(host, port);
		this.dataOutputStream = new DataOutputStream(socketIn.getOutputStream());
		this.inputStreamReader = new InputStreamReader(socketIn.getInputStream());
		this.bufferedReader = new BufferedReader(new InputStreamReader(socketIn.getInputStream()));
		enviadas = 0;
		leidas = 0;
	}
     
     public void sendData(String data) throws IOException {
    	 // getBytes uses the platform default charset, so the bytes sent for non-ASCII characters
    	 // depend on the JVM settings.
    	 dataOutputStream.write(data.getBytes());
    	 dataOutputStream.flush();
    	 enviadas++;
     }
     
     /**
      * Unlike sendData, this method writes through a PrintWriter and does not increment the sent
      * counter.
      */
     public void sendData2(String data) throws IOException {
    	 OutputStream sout = socketIn.getOutputStream();
    	 PrintWriter psout = new PrintWriter(sout, true);
    	 psout.write(data);
    	 psout.flush();
     }
     
     /**
      * Keeps reading into one 1000-character buffer until it is full or the stream ends. If the
      * stream ends before any data arrives, output stays null.
      */
     public String readData() throws IOException {
    	 boolean end = false;
    	 char[] bytesMsg = new char[1000];
         int read;
         int total = 0;
         String output = null;
         while (end == false)
         {
         	read = inputStreamReader.read(bytesMsg, total, bytesMsg.length - total);
         	if(read == -1) break;
         	total += read;
         	output = new String(bytesMsg, 0, total);
         	// The loop only ends on a full buffer, so a reply shorter than 1000 characters returns
         	// only after the peer closes the stream.
         	if(output.length() == bytesMsg.length) end = !end;
         }
         return output;
     }
     
     /**
      * Appends socket reads until separateMsg can split the accumulated text into complete framed
      * messages. Returns null if the first read hits end of stream, and also returns null if the
      * stream ends while a message is still incomplete.
      */
     public List<String> readData_2() throws IOException {
    	 String output = null;
         byte[] buffer = new byte[1024];
         int read;
         int i = 0;
         List<String> msgList;
         if ((read = socketIn.getInputStream().read(buffer)) != -1)
         {
             // ISO-8859-1 maps each byte to one char from 0 to 255, so the binary length header
             // survives the conversion unchanged.
             output = new String(buffer, 0, read, "ISO-8859-1");
             while ((msgList = separateMsg(output)) == null && (read = socketIn.getInputStream().read(buffer)) != -1)
             {
            	 output = output + new String(buffer, 0, read, "ISO-8859-1");
             }
             System.out.print(output);
             System.out.println("Pasadas: "+ ++i);
             System.out.flush();
             leidas++;
             return msgList;
         } else {
        	 return null;
         }
     }
     
     //Method to separate 2 o more messages in a unique string generate by readData_2 method
     public List<String> separateMsg(String data){
    	 List<String> msgList = new ArrayList<String>();
    	 int i = 0;
    	 while (i < data.length()) {
    		if(i+2 > data.length()) return null;
    		String header = data.substring(i,i+2);
    		char[] c = header.toCharArray();
    		// Adds 256 to the low part once for each unit of the high part. For example, a header
    		// of chars 1 and 44 gives c[1] = 300, a body length of 300.
    		while(c[0] != 0) {
    			c[0] = (char) (c[0]-1);
    			c[1] = (char) (c[1]+256);
    		}
    		// len is the end index of this frame. The body starts after the two header characters,
    		// and the next frame starts at len.
    		int len = i+c[1]+2;
    		if(len > data.length()) return null;
    		msgList.add(data.substring(i+2,len));
    		i = len;
    		System.out.println("Length: "+ len);
    	 }
    	 return msgList;
     }
     
     public String readData_3() throws IOException {
    	 String output = null;
    	 output = bufferedReader.readLine();
    	 if(output != null) leidas++;
    	 return output;
     }
     
     /**
      * Calling run() directly executes each Runnable on the current thread, so the sends happen in
      * sequence. The counters are printed after they finish, even when the connection failed.
      */
     public static void startTesting() {
    	 try {
			NovoDataTest novoDataTest = new NovoDataTest(host, port);
			new Runnable() { 
				public void run(){
					try {
						testSending(novoDataTest);
					} catch (IOException e) {
						e.printStackTrace();
					}
				 };
			}.run();
			for(int i = 0; i < 0; i++) {
				new Runnable() {
					public void run() {
						try {
							testSending(novoDataTest);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.run();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 
    	 System.out.println("Enviadas: "+enviadas);
    	 System.out.println("Leidas: "+leidas);
     }
     
     public static void main(String[] args) {
    	 // Expects exactly host, port and message template. With any other number of arguments
    	 // nothing runs, and a non-numeric port throws NumberFormatException.
    	 if(args.length == 3) {
    		 host = args[0];
    		 port = Integer.parseInt(args[1]);
    		 trama = args[2];
    		 startTesting();
    	 }
     }
     
     /**
      * The static block below replaces this list. Arrays.asList returns a fixed-size list, so add
      * or remove on it throws UnsupportedOperationException.
      */
     public static List<Character> special_characters = new ArrayList<Character>();
     
     static {
    	 Character[] data = "data".chars().mapToObj(c -> (char)c).toArray(Character[]::new);
    	 special_characters = Arrays.asList(data);
     }
     
    /**
     * Computes the sequence 0, 1, 1, 2, 3, 5... by naive double recursion. For example, make(5) =
     * make(4) + make(3) = 2 + 1 = 3. Arguments below 1 never reach a base case.
     */
    public static int make(int i){
         if(i==1) return 0;
         else if(i == 2 || i == 3) return 1;
         else {
        	return make(i-1) + make(i-2);
         }
    }
     
	/**
	 * Sends one message derived from the command-line template over the given connection, then
	 * reads a single newline-terminated line as the reply.
	 */
	public static void testSending(NovoDataTest novoDataTest) throws IOException {
		System.out.println("sending Data");
		String debit = "101006236808301735264397500001163056    99900001000000713999000DEBITO TRANSF MAESTRA  95775800       CO000000053000000083017352600000000000099900001                  2210                                                                                                   00000000";
		String credit = "103031100010021632314461410155270866    99900001000000730999000ABONO 800001db0001f300b63f84710c7967b CR000000000100000100216323100000000000099900001                  2002";
		String consulta = "108017315707081852214461410100000822    99900001000000714999000CONSULTA DE SALDO WEB                 EC000000000000000070818522100000000000099900001                  22050000009113780990000                                000000000000000000000000000000000000000000000000000000000000000000000000";
		String pinExchange = "209210065210271351434461410100008718    99992901000000717999929CAMBIO DE PIN                           063013354200000000000099992901                                    2204                   C977EE0362D86FC1C977EE0362D86FC1";
		String pinExchangeIVR = "209100054910311702386089440010000023    99900001000000713999000CAMBIO DE PIN                           103117023800000000000099900001                                  2404                                                                   0123456789ABCDEF0123456789ABCDEF";
		String pinExchangeJulio = "209210111410271351434875976500064212    99992901000000717999929CAMBIO DE PIN                           063013354200000000000099992901                                 2302                                                                   88ACD4876421BCB288ACD4876421BCB2";
		String cardActivation ="302010065210271351434461410155290237    99992901000000717999929SYNCRONIZATION MESSAGE                EC063000000000000000000099992901                                  2003";
		String bloqueo = "460068128012211252254985440012420716    99900001000000717999000SERVICIO DE ACTIVACION                PE000000000000041122107522500000000000099900001                       45485617              0";
		String bloqueoVadimir = "460003581311121057174461410151278210    72500000               CEO OPERACIONES DE TARJETAS           EC            0PB                                                22058809076880000000000                                                                                00000000";
		String consulta_acc = "107006236408301531394875976500109100                48759765    99900001000000713999000CONSULTA DE SALDO API                 PE000000000000000083015313900000000000099900001                  2105 18841903                                                                                          00000000";
		String cardDesactivation = "303010065210271351434461410155282044    99992901000000717999929DESACTIVACION                           063013354200000000000099992901                                  2108";
		String transfer = "200056789407111913004830395700000100    99901000000000719999010PRUEBA OPERACION P2P BY QA 0807190700 PE000000000800483039570000020041035100                           2012";
		String bloqsergio = "460001188108121040054830395100001314    99900001000000717999000SERVICIO DE ACTIVACION                PE000000000000000081210400500000000000099900001                  2110 11270574                                                                                          00000000";
		String bono = "103017654908291018004830398500215112    99900001000000717999000BONO POR AFILIACION                   PE000000000001000082910180000000000000099900001                  2207                                                                                                   00000000";
		String bono1 = "103017655508291022004830398500218611    99900001000000717999000BONO POR AFILIACION                   PE000000000001000082910220000000000000099900001                  2207                                                                                                   00000000";
		String creditoVladimir = "103001030608160131064461411321073184    02061090               BANCO DEL NORTE        QUITO        P EC000000001000                         00000000                  22083604000000000000000                                                                                00000000";
		String reversor = "104000750108130317434461411321073184    TG541652               EMV PRUEBAS            UIO            EC00000000100010000000215              00000000                  22089225200001730000000                0200:159175:0813031743:318444614                                000000000000000000000000";
		
		
		
		// Replaces characters 4 to 9 of the template with a random number from 100000 to 159999,
		// which is always six digits, so the length is unchanged. A template shorter than 10
		// characters throws StringIndexOutOfBoundsException.
		String trama_delta = trama.substring(0, 4) + String.valueOf((int)(Math.random() * 60000 + 100000)) + trama.substring(10);
		
		
			  novoDataTest.sendData(trama_delta);
			  System.out.println("reading Data");
			  // If the peer closes without sending a line, outputStr is null, and the one-element
			  // list below then holds null.
			  String outputStr = novoDataTest.readData_3();
			  List<String> output = new ArrayList<String>();
			  output.add(outputStr);
			  for(String msg : output) {
				  System.out.println("msg: "+ msg);
			  }
			  System.out.println(output);
	  }
  	
  	/**
  	 * Splits the length into a high count of whole 256s and a low remainder up to 255. For
  	 * example, 300 gives chars 1 and 44. The two-character header is returned alone, without the
  	 * message itself.
  	 */
  	private static String setHeaderMsgLength(String trama) {
  		int isoLong = trama.length();
  		int cont = 0;
  	   	while (isoLong > 255)
  	   	{
  	    		isoLong = isoLong - 256;
  	    		cont++;
  	    	}
  	    	char aux = (char) cont;
  	    	trama = "" + aux;
  	    	aux = (char) isoLong;
  	    	trama = trama + aux;
  	    	return trama;
    	}
}
