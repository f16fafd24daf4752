package com.solrovex.littlenmcpe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * An HTTPS server on this machine that stands in for the hosts the Mods screens download from.
 * The app's default OkHttpClient reaches it through the JVM's proxy settings and trusts it through
 * the JVM's trust store, so the real hosts are never looked up.
 */
final class LocalServer extends Dispatcher {
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder()
            .addSubjectAlternativeName("ia601409.us.archive.org")
            .addSubjectAlternativeName("ia601403.us.archive.org")
            .addSubjectAlternativeName("ia601507.us.archive.org")
            .build();

    /** The GET requests that reached the server. */
    final AtomicInteger gets = new AtomicInteger();
    private final MockWebServer server = new MockWebServer();
    private final MockResponse file;

    LocalServer(MockResponse file) throws Exception {
        this.file = file;
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("local", CERTIFICATE.certificate());
        File trustStore = File.createTempFile("trust", ".p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "secret".toCharArray());
        }
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build()
                .sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The server asks this before a tunnel's CONNECT: the tunnel turns to TLS after it. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return peek();
        }
        gets.incrementAndGet();
        return file;
    }

    void stop() throws Exception {
        server.shutdown();
    }
}
