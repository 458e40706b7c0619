/*
 * Reads Retrofit 1 response bodies fully into memory. readBodyAsString turns a streaming body into
 * a byte array via bufferBody, which drains the stream with readAll. It then decodes those bytes
 * with the charset from the body's MIME type.
 */
package com.prirotor.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public final class ResponseBodies {

  /**
   * Copies the stream in 4096-byte chunks until read returns -1. A null stream gives an empty
   * array, and the stream is not closed here.
   */
  static byte[] readAll(InputStream inputStream) throws IOException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    if (inputStream != null) {
      final byte[] buffer = new byte[4096];
      int n;
      while ((n = inputStream.read(buffer)) != -1) {
        baos.write(buffer, 0, n);
      }
    }
    return baos.toByteArray();
  }

  static Response bufferBody(Response response) throws IOException {
    TypedInput body = response.getBody();
    // A missing body or a body already held in memory needs no buffering, so the same response
    // object is returned.
    if (body == null || body instanceof TypedByteArray) {
      return response;
    }

    String mimeType = body.mimeType();
    byte[] bodyBytes;
    // Try-with-resources closes the body stream once it has been drained. The original response
    // cannot be read again after this, so callers must use the returned copy.
    try (InputStream in = body.in()) {
      bodyBytes = readAll(in);
    }
    TypedByteArray typedByteArray = new TypedByteArray(mimeType, bodyBytes);

    return withBody(response, typedByteArray);
  }

  static Response withBody(Response response, TypedInput body) {
    // Copies URL, status, reason and headers, and changes only the body.
    return new Response(response.getUrl(), response.getStatus(), response.getReason(),
            response.getHeaders(), body);
  }

  /** Returns the response's body as a string, or null if the body is not present. */
  public static String readBodyAsString(Response response) throws IOException {
    TypedInput body = response.getBody();
    String bodyString = null;

    if (body != null) {
      if (!(body instanceof TypedByteArray)) {
        // Only the buffered body is kept; the response passed in still holds its original stream,
        // which has now been read.
        body = bufferBody(response).getBody();
      }
      final byte[] bodyBytes = ((TypedByteArray) body).getBytes();
      final String charset = MimeUtil.parseCharset(body.mimeType());
      // An unknown charset name throws UnsupportedEncodingException, which is an IOException and
      // is passed on to the caller.
      bodyString = new String(bodyBytes, charset);
    }
    return bodyString;
  }
}
