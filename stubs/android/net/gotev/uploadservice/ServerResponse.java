// Stand-in for net.gotev:uploadservice (not served by Maven Central): the server's answer to an upload; the code reads nothing of it.
package net.gotev.uploadservice;

public class ServerResponse {
    final int httpCode;

    ServerResponse(int httpCode) {
        this.httpCode = httpCode;
    }
}
