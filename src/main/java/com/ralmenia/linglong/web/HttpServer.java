/*
 * Local HTTP server built on Apache HttpCore. execute starts a listener that accepts connections
 * on the loopback address at the given port. It binds each socket to a DefaultHttpServerConnection
 * and gives it a WorkerThread, which keeps calling the shared HttpService until the connection
 * closes or fails. Every request, whatever its path, reaches WebServiceHandler, which picks an
 * IServlet by URI through ServletFactory and calls doGet or doPost by method. All connections
 * share one HttpService and one parameter set.
 */
package com.ralmenia.linglong.web;

import android.app.Service;
import android.content.Context;

import com.ralmenia.linglong.utils.AppUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer {
    private static final String TAG       = HttpServer.class.getSimpleName();
    private static String ipAddress = "";

    public HttpServer() {}

    /**
     * The listener's constructor binds the socket here on the calling thread, so a port already in
     * use throws from execute before any thread starts. The listener is non-daemon, and the
     * per-connection workers are daemon threads.
     */
    public void execute(int port, Service service) throws Exception {
        Thread t = new RequestListenerThread(port, service);
        t.setDaemon(false);
        t.start();
    }
    static class WorkerThread extends Thread {

        private final HttpService httpservice;
        private final HttpServerConnection conn;

        public WorkerThread(
                        final HttpService httpservice,
                        final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        public void run() {
            System.out.println("New connection thread");
            // One context per connection, reused across all of its requests.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Requests on this connection are served one after another while it stays open,
                // which covers keep-alive. The reuse strategy lets HttpService close the
                // connection when an exchange asks for that.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                System.err.println("Client closed connection");
            } catch (IOException ex) {
                System.err.println("I/O error: " + ex.getMessage());
            } catch (HttpException ex) {
                System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                // However the loop ends, the connection is shut down and its socket released.
                try {
                    this.conn.shutdown();
                } catch (IOException ignore) {}
            }
        }

    }
    static class RequestListenerThread extends Thread {
        private final HttpParams params;
        private final HttpService httpService;
        private final ServerSocket serversocket;

        public RequestListenerThread(int port, Context context) throws IOException {

            // Backlog of 50 pending connections. The socket is bound to the loopback address, so
            // only clients on this device can connect.
            this.serversocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            // These interceptors add the Date, Server, content length or chunking, and Connection
            // headers to every response.
            HttpProcessor httpproc = new ImmutableHttpProcessor(new HttpResponseInterceptor[] {
                            new ResponseDate(),
                            new ResponseServer(),
                            new ResponseContent(),
                            new ResponseConnControl()
            });

            // Set up the HTTP parameters
            this.params = new BasicHttpParams();
            // A client silent for 20000 ms ends its worker, because the read timeout surfaces as
            // an IOException. The ORIGIN_SERVER value fills the Server header.
            this.params
                            .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 20000)
                            .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8*1024)
                            .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                            .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                            .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

            // Set up request handlers
            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
            // The "*" pattern sends every URI to one handler, which picks the servlet itself.
            registry.register("*", new WebServiceHandler(context));

            // Set up the HTTP service
            this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            this.httpService.setParams(this.params);
            this.httpService.setHandlerResolver(registry);
        }

        public void run() {
            AppUtils.warn(TAG, "Listening on port " + this.serversocket.getLocalPort());
            AppUtils.warn(TAG, "Thread.interrupted = " + Thread.interrupted());

            // accept blocks until a client connects. Any I/O error from accept or bind, including
            // an interrupted accept, ends the listener.
            while (!Thread.interrupted()) {
                try {

                    // Set up HTTP connection
                    Socket socket = this.serversocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

                    // Overwritten on each connection, so it holds only the latest client's
                    // address.
                    ipAddress = socket.getInetAddress().getHostAddress();

                    AppUtils.logInfo(TAG, "Incoming connection from " + socket.getInetAddress());
                    conn.bind(socket, this.params);

                    // Start worker thread
                    Thread t = new WorkerThread(this.httpService, conn);
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    AppUtils.logInfo(TAG, "异常:InterruptedIOException");
                    break;
                } catch (IOException e) {
                    AppUtils.logInfo(TAG, "I/O error initialising connection thread: " + e.getMessage());
                    break;
                }
            }
        }
    }



    static class WebServiceHandler implements HttpRequestHandler  {
        private Context mContext;
        public WebServiceHandler(Context context) {
            mContext = context;
        }
        public void handle(
                        final HttpRequest request,
                        final HttpResponse response,
                        final HttpContext context) throws HttpException, IOException {

            // Locale.ENGLISH keeps upper-casing stable in locales such as Turkish, where 'i' would
            // not become 'I'.
            String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            String target =  request.getRequestLine().getUri();
            AppUtils.logInfo(TAG, "method==" + method + "    target==" + target);

            // The servlet is chosen from the full request URI, query string included.
            IServlet servlet = ServletFactory.getServlet(target);

            switch (method){
                case "GET":
                    servlet.doGet(request, response, context);
                    break;
                case "POST":
                    servlet.doPost(request, response, context);
                    break;
                default:
                    // HttpService answers this exception with a 501 response.
                    throw new MethodNotSupportedException(method + " method not supported");
            }
        }
    }

}
