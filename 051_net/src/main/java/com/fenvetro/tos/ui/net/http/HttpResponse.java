package com.fenvetro.tos.ui.net.http;

import com.fenvetro.logging.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NonNls;

/**
 * A DTO retrieved after execution of the {@link HttpRequest}.
 * It stores http code of server's answer and a body of answer.
 *
 * @see HttpRequest
 */
@NonNls
public class HttpResponse {

  private static final Logging log = Logging.getLogging(HttpResponse.class);
  /**
   * Only exactly 200 counts as success, so 201 or 204 make isSuccessful() false.
   */
  public static final int SUSSESSCFUL_RESPONSE_CODE = 200;

  private final HttpURLConnection connection;
  private String responseBody;

  public HttpResponse(HttpURLConnection connection) {
    this.connection = connection;
  }

  /**
   * Returns an http code of request's response.
   *
   * @return response code. -1 if no valid code can be discerned from the response.
   * @throws IOException in case of I/O error occurred when sending or receiving
   */
  public int getCode() throws IOException {
    // The first call sends the request if nothing has sent it yet.
    return connection.getResponseCode();
  }

  public boolean isSuccessful() throws IOException {
    return getCode() == SUSSESSCFUL_RESPONSE_CODE;
  }

  /**
   * Returns an http message of answer.
   *
   * @return response message. {@code null} if no such response can be discerned from
   * the response
   * @throws IOException in case of I/O error occurred when sending or receiving
   */
  public String getMessage() throws IOException {
    return connection.getResponseMessage();
  }

  /**
   * Returns http body of answer.
   *
   * @return response body. {@code ""} if an I/O error occurred when sending or receiving.
   * @throws IOException in case of I/O error occurred when sending or receiving
   */
  public String getBody() throws IOException {
    // The body is read only once and then cached. If reading fails midway, the text read so far is
    // cached and returned from then on.
    if (responseBody == null) {
      StringBuilder response = new StringBuilder();
      try (BufferedReader bufferedReader = createReader(connection)) {
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          // Each line, the last included, ends with the platform line separator. For example
          // "a\r\nb" becomes "a", separator, "b", separator.
          response.append(String.format("%s%n", line));
        }
      } catch (Exception e) {
        log.debug("Cannot read from a connection's stream", e);
      }
      responseBody = response.toString();
    }
    return responseBody;
  }

  private static BufferedReader createReader(HttpURLConnection connection) throws IOException {
    // The error stream is non-null only for an error status with a body. For 4xx/5xx the body
    // therefore holds the server's error text, because getInputStream would throw instead.
    connection.getResponseCode();
    InputStream stream = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream();
    return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
  }

  @Override
  public String toString() {
    String result;
    try {
      // This reads and caches the body, sending the request if that has not happened yet.
      result = String.format("HttpResponse:%n  Code: %d %n  Message: %s %n  Body: %s", getCode(), getMessage(), getBody());
    } catch (IOException e) {
      result = "Cannot read the response: " + e.getMessage();
    }
    return result;
  }
}
