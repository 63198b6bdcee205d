/*
 * Stand-in for AWS S3, the photo upload bucket the app's credentials (GetAWSCredentials) name: PUT stores the object
 * under the bucket and key the request names (virtual-host style <bucket>.s3.amazonaws.com/<key>, or path style
 * s3.amazonaws.com/<bucket>/<key>), signed with the handed-out access key; GET serves it back (public-read objects to
 * anyone, as the app's photo URLs need); DELETE removes it. A HEAD of the bucket answers its region, which the
 * upload client asks for first (at <bucket>.s3-us-west-1.amazonaws.com).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class S3Service {

    static final String REGION = "us-east-1";

    static void handle(HttpExchange exchange, String host) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String bucket;
        String key;
        int endpoint = Math.max(host.indexOf(".s3."), host.indexOf(".s3-"));
        if (endpoint < 0) {
            String rest = path.startsWith("/") ? path.substring(1) : path;
            int slash = rest.indexOf('/');
            bucket = slash < 0 ? rest : rest.substring(0, slash);
            key = slash < 0 ? "" : rest.substring(slash + 1);
        } else {
            bucket = host.substring(0, endpoint);
            key = path.startsWith("/") ? path.substring(1) : path;
        }
        StubState s = StubServers.state();
        String method = exchange.getRequestMethod();
        byte[] body = StubServers.readAll(exchange.getRequestBody());
        synchronized (s) {
            if (!bucket.equals(s.aws.bucket)) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
                return;
            }
            // Only looks for the handed-out access key in the Authorization header; the signature
            // itself is never checked, whereas S3 rejects a wrong one with SignatureDoesNotMatch.
            boolean signed = signedByKey(exchange.getRequestHeaders().getFirst("Authorization"), s.aws.accessKey);
            StubState.StoredObject object = s.objects.get(bucket + "/" + key);
            // The bucket itself: its region, which the client asks for before it uploads.
            exchange.getResponseHeaders().set("x-amz-bucket-region", REGION);
            // A GET of the bucket answers 200 with an empty body here, where S3 returns a
            // ListBucketResult of the stored objects.
            if (key.isEmpty() && ("HEAD".equals(method) || "GET".equals(method))) {
                if (signed) {
                    StubServers.send(exchange, 200, "application/xml", new byte[0]);
                } else {
                    error(exchange, 403, "AccessDenied", "Access Denied");
                }
            } else if ("PUT".equals(method)) {
                if (!signed) {
                    error(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
                    return;
                }
                // A PUT with no key is a CreateBucket request in S3; this stub refuses it with 400
                // instead.
                if (key.isEmpty()) {
                    error(exchange, 400, "InvalidRequest", "An object key is required");
                    return;
                }
                object = new StubState.StoredObject();
                object.data = isChunked(exchange) ? dechunk(body) : body;
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                object.contentType = type == null ? "binary/octet-stream" : type;
                String acl = exchange.getRequestHeaders().getFirst("x-amz-acl");
                object.acl = acl == null ? "private" : acl;
                s.objects.put(bucket + "/" + key, object);
                exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(object.data) + "\"");
                StubServers.send(exchange, 200, "application/xml", new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                if (object == null) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                } else if (!signed && !"public-read".equals(object.acl) && !"public-read-write".equals(object.acl)) {
                    error(exchange, 403, "AccessDenied", "Access Denied");
                } else {
                    exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(object.data) + "\"");
                    StubServers.send(exchange, 200, object.contentType, object.data);
                }
            } else if ("DELETE".equals(method) && signed) {
                s.objects.remove(bucket + "/" + key);
                StubServers.send(exchange, 204, "application/xml", new byte[0]);
            } else {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        }
    }

    /** Signature version 4 ("Credential=<key>/...") or 2 ("AWS <key>:..."), by the access key handed out. */
    private static boolean signedByKey(String authorization, String accessKey) {
        return authorization != null && (authorization.contains("Credential=" + accessKey + "/")
                || authorization.startsWith("AWS " + accessKey + ":"));
    }

    private static boolean isChunked(HttpExchange exchange) {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" until a size of 0. */
    static byte[] dechunk(byte[] body) {
        // Chunk signatures are skipped rather than verified as S3 does; only the hex size before
        // the first semicolon is read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + errorCode + "</Code><Message>"
                + message + "</Message></Error>";
        StubServers.send(exchange, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
