/*
 * Tests the package's OkHttp and Okio helpers one by one, with every input built by hand. The pool
 * tests create RealConnections on unconnected sockets, add them to the pool's list directly and
 * call cleanup with chosen timestamps, so idle times and eviction follow only from the numbers
 * passed. The other tests cover a byte-range request body, a buffer-backed input stream, a
 * forwarding timeout and sink, DNS, file system calls, suppressed route exceptions and HTTP/2 push
 * handling. The last test runs the trust manager and hostname verifier against a platform root and
 * a self-signed certificate.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.PushObserver;
import okhttp3.internal.tls.OkHostnameVerifier;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Timeout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpPiecesTest {

    /** Self-signed, not in any trust store; subject alternative name DNS:localhost. */
    private static final String LOCALHOST_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBWDCB/qADAgECAgkAg3Eevqv9vrIwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJ\n"
            + "bG9jYWxob3N0MCAXDTI2MTIxNjA1MDYwNFoYDzIxMjYxMTIyMDUwNjA0WjAUMRIw\n"
            + "EAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASGJ1NF\n"
            + "wj30ZN5NYSK42y5qYqI7Swn7S91bYOXzK5jzBV8hqdMYc1hpYqqgp3qTjQ9aWlBy\n"
            + "2PuJFy+gbWb9YQY6ozcwNTAdBgNVHQ4EFgQUzUtvguJCM2GIRgZt7VAaDS/NSRUw\n"
            + "FAYDVR0RBA0wC4IJbG9jYWxob3N0MAoGCCqGSM49BAMCA0kAMEYCIQCZtUITlkZr\n"
            + "AfFXIcwGGmKf3qDDYFCz65daTeY2VFP4nQIhAPJxyt4CmBc4x3ro5w7+/TW4zyaK\n"
            + "/hqMFBQcIuM72GLW\n"
            + "-----END CERTIFICATE-----\n";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The address is localhost port 80 over cleartext HTTP/1.1, and the new Socket is never
     * connected here. idleAt is the nano time from which the connection counts as idle.
     */
    private static RealConnection connection(ConnectionPool pool, okhttp3.ConnectionPool owner, long idleAt) {
        Address address = new Address("localhost", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null,
                null, Authenticator.NONE, null, Collections.singletonList(Protocol.HTTP_1_1),
                Collections.singletonList(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        Route route = new Route(address, java.net.Proxy.NO_PROXY, new InetSocketAddress("localhost", 80));
        RealConnection connection = RealConnection.testConnection(owner, route, new Socket(), idleAt);
        // Adds straight to the pool's list, so each test decides which connections cleanup sees.
        pool.connections.add(connection);
        return connection;
    }

    @Test
    public void poolEvictsLongestIdleConnectionOnlyAfterKeepAlive() {
        ConnectionPool pool = new ConnectionPool();
        okhttp3.ConnectionPool owner = new okhttp3.ConnectionPool();
        RealConnection newer = connection(pool, owner, 2_000L);
        RealConnection older = connection(pool, owner, 1_000L);

        // At time 2000 the longest-idle connection is older, idle for 1000 ns. That is below the
        // keep-alive, so it stays, and cleanup returns keepAliveNanos - 1000, the wait until it
        // would expire.
        assertEquals(pool.keepAliveNanos - 1_000L, pool.cleanup(2_000L));
        assertEquals(2, pool.connections.size());

        // At 1000 + keepAliveNanos, older has been idle exactly the keep-alive. It is evicted and
        // its socket closed, cleanup returns 0, and newer remains.
        assertEquals(0, pool.cleanup(1_000L + pool.keepAliveNanos));
        assertEquals(Collections.singletonList(newer), pool.connections.stream().toList());
        assertTrue(older.socket().isClosed());
        assertFalse(newer.socket().isClosed());
    }

    @Test
    public void poolPrunesLeakedAllocationAndEvictsItsConnection() {
        ConnectionPool pool = new ConnectionPool();
        okhttp3.ConnectionPool owner = new OkHttpClient().connectionPool();
        RealConnection connection = connection(pool, owner, 0L);
        StreamAllocation allocation = new StreamAllocation(owner, connection.route().address(), null,
                EventListener.NONE, null);
        // StreamAllocation.acquire expects the caller to hold the okhttp3 pool's lock.
        synchronized (owner) {
            allocation.acquire(connection, false);
        }
        // While an allocation is live the connection counts as in use, so cleanup keeps it and
        // returns a full keepAliveNanos wait.
        assertEquals(pool.keepAliveNanos, pool.cleanup(10L));
        assertEquals(1, pool.connections.size());

        connection.allocations.get(0).clear(); // the allocation was collected without a release
        // Once the reference is cleared, the leak is pruned and the connection evicted at once,
        // although only 10 ns have passed since its idleAt of 0.
        assertEquals(0, pool.cleanup(10L));
        assertTrue(connection.noNewStreams);
        assertTrue(connection.allocations.isEmpty());
        assertTrue(pool.connections.isEmpty());
        assertTrue(connection.socket().isClosed());
        // An empty pool gives -1.
        assertEquals(-1, pool.cleanup(10L));
    }

    @Test
    public void byteArrayBodyWritesExactlyItsRange() throws IOException {
        byte[] content = "0123456789".getBytes();
        // A length of 4 from offset 3 picks the bytes "3456" out of "0123456789".
        ByteArrayBody body = new ByteArrayBody(MediaType.parse("text/plain"), 4, content, 3);
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals("3456", sink.readUtf8());
        assertEquals(4, body.contentLength());
    }

    @Test
    public void bufferInputStreamReadsBytesUnsignedThenEnds() {
        Buffer buffer = new Buffer().writeByte(0xff).writeUtf8("abc");
        BufferInputStream in = new BufferInputStream(buffer);
        assertEquals(4, in.available());
        // The 0xff byte comes back as 255, not -1, so it cannot be taken for end of stream.
        assertEquals(255, in.read());
        byte[] data = new byte[5];
        // Only the 3 remaining bytes are read, into indexes 1 to 3; indexes 0 and 4 keep their
        // zeros.
        assertEquals(3, in.read(data, 1, 4));
        assertArrayEquals(new byte[] {0, 'a', 'b', 'c', 0}, data);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(data, 0, 5));
    }

    @Test
    public void forwardingTimeoutActsOnItsDelegate() throws IOException {
        Timeout delegate = new Timeout();
        ForwardingTimeout timeout = new ForwardingTimeout(delegate);
        // The setter returns the delegate itself, not the wrapper, and stores the value there.
        assertSame(delegate, timeout.timeout(3, TimeUnit.SECONDS));
        assertEquals(TimeUnit.SECONDS.toNanos(3), delegate.timeoutNanos());
        // A deadline already in the past makes throwIfReached throw; clearing it lets the next
        // call pass.
        long deadline = System.nanoTime() - 1;
        timeout.deadlineNanoTime(deadline);
        assertTrue(delegate.hasDeadline());
        assertEquals(deadline, timeout.deadlineNanoTime());
        assertThrows(InterruptedIOException.class, timeout::throwIfReached);
        timeout.clearDeadline();
        timeout.throwIfReached();
        assertThrows(IllegalArgumentException.class, () -> new ForwardingTimeout(null));
    }

    @Test
    public void quietSinkStopsUsingFailedDelegateAndDrainsLaterWrites() throws IOException {
        Buffer written = new Buffer();
        int[] closes = {0};
        Sink delegate = new okio.ForwardingSink(written) {
            @Override public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The bytes are written before the throw, which is why "cd" still ends up in
                // written.
                if (written.size() > 2) throw new IOException("disk full");
            }
            @Override public void close() {
                closes[0]++;
            }
        };
        QuietForwardingSink sink = new QuietForwardingSink(delegate);
        sink.write(new Buffer().writeUtf8("ab"), 2);
        assertFalse(sink.failed);

        // onIoError is not overridden here, so the first failure surfaces as its NullPointerException.
        assertThrows(NullPointerException.class, () -> sink.write(new Buffer().writeUtf8("cd"), 2));
        assertTrue(sink.failed);

        Buffer later = new Buffer().writeUtf8("efgh");
        // After a failure, writes consume and drop the given byte count without reaching the
        // delegate: three bytes of "efgh" go and "h" remains.
        sink.write(later, 3);
        assertEquals("h", later.readUtf8());
        sink.flush();
        sink.close();
        assertEquals("abcd", written.readUtf8());
        // Flush and close after the failure do not reach the delegate, so its close count stays 0.
        assertEquals(0, closes[0]);
    }

    @Test
    public void dnsResolvesLocalhostAndRejectsNull() throws UnknownHostException {
        assertTrue(DnsResolver.SYSTEM.lookup("localhost").stream().allMatch(InetAddress::isLoopbackAddress));
        assertThrows(UnknownHostException.class, () -> DnsResolver.SYSTEM.lookup(null));
    }

    @Test
    public void fileSystemOnTempFolder() throws IOException {
        FileSystem fs = FileSystem.DEFAULT;
        File dir = tmp.newFolder();
        // Neither a nor b exists yet, so the sink is expected to create the parent directories.
        File file = new File(dir, "a/b/f.txt");
        try (BufferedSink out = Okio.buffer(fs.sink(file))) {
            out.writeUtf8("hello");
        }
        try (BufferedSink out = Okio.buffer(fs.appendingSink(file))) {
            out.writeUtf8("!");
        }
        assertEquals(6, fs.size(file));
        File moved = new File(dir, "g.txt");
        // The target already holds one byte; the read below shows that the rename replaces it.
        Files.write(moved.toPath(), new byte[] {1});
        fs.rename(file, moved);
        assertFalse(fs.exists(file));
        try (BufferedSource in = Okio.buffer(fs.source(moved))) {
            assertEquals("hello!", in.readUtf8());
        }

        // deleteContents empties the folder but keeps the folder itself.
        fs.deleteContents(dir);
        assertEquals(0, dir.list().length);
        assertTrue(dir.exists());
        // moved went with the folder's contents, so this delete of a missing file is expected to
        // pass quietly, while deleteContents on it throws.
        fs.delete(moved);
        assertThrows(IOException.class, () -> fs.deleteContents(moved));
    }

    @Test
    public void routeExceptionCollectsCausesAndEmptyAuthenticatorGivesNoRequest() throws Exception {
        IOException first = new IOException("first route");
        IOException second = new IOException("second route");
        SuppressedIOException e = new SuppressedIOException(first);
        // ADD_SUPPRESSED is a reflective method invoked on the exception's ioException, attaching
        // second as suppressed while first stays the cause.
        SuppressedIOException.ADD_SUPPRESSED.invoke(e.ioException, second);
        assertSame(first, e.getCause());
        assertArrayEquals(new Throwable[] {second}, e.ioException.getSuppressed());

        // The empty callback answers with null, so no follow-up request is made.
        assertNull(EmptyCallback.EMPTY.onResponse(null, null));
    }

    @Test
    public void pushObserverRefusesAndResetTaskDropsTheStream() throws IOException {
        FrameHandler handler = FrameHandler.NO_OP;
        Buffer source = new Buffer().writeUtf8("payload+next");
        // onData must skip exactly the 7 bytes of "payload", leaving "+next" in the source.
        assertTrue(handler.onData(3, source, 7, false));
        assertEquals("+next", source.readUtf8());
        assertTrue(handler.onRequest(3, Collections.emptyList()));
        assertTrue(handler.onHeaders(3, Collections.emptyList(), true));

        Object[] reset = new Object[1];
        // The proxy observer records the name of whichever method is called, followed by its
        // second argument, here the error code.
        Cache cache = new Cache((PushObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PushObserver.class}, (proxy, method, args) -> reset[0] = method.getName() + args[1]));
        cache.entries.add(5);
        cache.entries.add(7);
        // Running the task for stream 5 with CANCEL is expected to report onReset for that stream
        // and remove 5 from the entries, leaving 7.
        new RemoveEntryTask(cache, "Push Reset[%s]", new Object[] {5}, 5, ErrorCode.CANCEL).run();
        assertEquals("onReset" + ErrorCode.CANCEL, reset[0]);
        assertEquals(Collections.singleton(7), cache.entries);
    }

    @Test
    public void trustManagerAndHostnameVerifierPassGoodInputAndRejectBad() throws Exception {
        X509Certificate self = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(LOCALHOST_CERT.getBytes()));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The first accepted issuer of the platform's default trust manager serves as a
        // certificate the platform accepts.
        X509Certificate root = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];

        TrustAllManager trust = new TrustAllManager();
        trust.checkServerTrusted(new X509Certificate[] {root}, "RSA");
        trust.checkServerTrusted(new X509Certificate[0], "RSA");
        // A chain made only of the self-signed certificate is expected to fail both the server
        // check and the client check.
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(new X509Certificate[] {self}, "RSA"));
        assertThrows(CertificateException.class, () -> trust.checkClientTrusted(new X509Certificate[] {self}, "RSA"));

        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {self});
        TrustAllHostnameVerifier verifier = new TrustAllHostnameVerifier();
        HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default verifier is swapped for these checks and put back in finally, so other tests
        // keep the original.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE); // Android's default
        try {
            assertTrue(verifier.verify("localhost", session));
            assertFalse(verifier.verify("example.com", session));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(previous);
        }
    }
}
