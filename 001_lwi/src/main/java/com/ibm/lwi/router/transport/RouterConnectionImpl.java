/*
 * Holds the state of one routed request around an HttpServletRequest. It buffers the request body
 * so it can be read more than once, and it records the response code, error source, destination
 * URI, application cluster id and router cookies set by callers. Response headers and the response
 * body come from an IRequestExecuter. setExecuter must be called before any response accessor, or
 * that accessor throws IllegalStateException. The response stream it hands out wraps the
 * executer's stream and adds each byte read to the counter that getSentBytes returns.
 */
package com.ibm.lwi.router.transport;

import com.ibm.lwi.ApplicationClusterID;
import com.ibm.lwi.router.IRequestExecuter;
import com.ibm.lwi.router.IRouterConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class RouterConnectionImpl implements IRouterConnection {

  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.lwi.router.transport\n" +
           "(C) Copyright IBM Corp. 2000. All Rights Reserved.\nUS Government Users Restricted " +
           "Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract " +
           "with IBM Corp.\n\n";
  }

  static final Class<RouterConnectionImpl> CLASS = RouterConnectionImpl.class;
  static final String CLASS_NAME = CLASS.getName();
  /**
   * The logger is named after the package, so every class here logs under one name; the isLoggable
   * checks avoid building messages when FINE is off.
   */
  static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

  /* Request data */
  private byte[] mRequestBytes = null;
  private final HttpServletRequest mServletRequest;

  /* Response data */
  private final Date mStartProcessing = new Date();
  /**
   * Bytes read so far from the response; CountableInputStream adds to it and setSentBytes
   * overwrites it.
   */
  private int mReadedBytes;
  /**
   * Stays null until setExecuter is called; while it is null, every response accessor throws
   * IllegalStateException.
   */
  private IRequestExecuter mExecuter;

  private int mResponseCode;
  private String mErrorSource;

  /* Transport specific */
  private URI mDestination;
  private ApplicationClusterID mApplicationClusterID;

  /* LWI cookies */
  private Map<String, Cookie> mCookies;

  public RouterConnectionImpl(final HttpServletRequest pServletRequest) {
    mServletRequest = pServletRequest;
  }

  public HttpServletRequest getServletRequest() {
    return mServletRequest;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getRequestInputStream()
   */
  @Override
  public InputStream getRequestInputStream() throws IOException {

    final String METHOD_NAME = "getRequestInputStream";
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: ():");
    }

    try {

      // The body is read only on the first call, and later calls reuse mRequestBytes, so with a
      // positive length the servlet stream is consumed once.
      if (mRequestBytes == null) {

        final InputStream is = mServletRequest.getInputStream();
        final int length = mServletRequest.getContentLength();

        // An unknown (-1) or zero content length leaves mRequestBytes null, so this call and every
        // later one return null and the body is not read here.
        if (length > 0) {
          // Read the whole request body into one buffer, which is then reused on later calls.
          final ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
          final byte[] chunk = new byte[8192];
          int done = 0;
          int read = 0;
          // Reads at most length bytes in chunks of up to 8192 and stops early if the stream ends.
          // For example, length 20000 with full reads takes 8192, 8192, then 3616; a stream that
          // ends early keeps only the bytes it received.
          while (done != length && read != -1) {
            read = is.read(chunk, 0, Math.min(chunk.length, length - done));
            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Read " + read + " bytes");
            }
            if (read == -1) {
              break;
            }
            body.write(chunk, 0, read);
            done += read;

            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Done " + read + " bytes");
            }
          }
          mRequestBytes = body.toByteArray();
        }
      }

      if (mRequestBytes == null) {
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "null request bytes");
        }
        return null;
      }

      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "exit:");
      }

      // Each call returns a new stream over the shared array, so each caller reads the body from
      // its first byte.
      return new ByteArrayInputStream(mRequestBytes);

    } catch (final IOException e) {
      throw e;
    }
  }

  @Override
  public Date getStartProcessing() {
    return mStartProcessing;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getResponseCode()
   */
  @Override
  public int getResponseCode() {
    return mResponseCode;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#setResponseCode(int)
   */
  @Override
  public void setResponseCode(final int pResponseCode) {
    mResponseCode = pResponseCode;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getResponseHeader(java.lang.String)
   */
  @Override
  public List<String> getResponseHeader(final String pHeader) {
    if (mExecuter == null) {
      throw new IllegalStateException("Output request has not sent");
    }
    return mExecuter.getResponseHeader(pHeader);
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getResponseHeaderNames()
   */
  @Override
  public List<String> getResponseHeaderNames() {
    if (mExecuter == null) {
      throw new IllegalStateException("Output request has not sent");
    }

    return mExecuter.getResponseHeaderNames();
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getContentLength()
   */
  @Override
  public int getContentLength() {
    // Goes through getResponseHeader, so it also throws before setExecuter. The first value is
    // parsed, so ["1024"] gives 1024; a non-numeric value throws NumberFormatException, and a
    // missing or empty header gives -1.
    final List<String> l = getResponseHeader("Content-Length");
    if (l != null && !l.isEmpty()) {
      final String s = l.get(0);
      return Integer.parseInt(s);
    }

    return -1;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getResponseInputStream()
   */
  @Override
  public InputStream getResponseInputStream() throws IOException {
    if (mExecuter == null) {
      throw new IllegalStateException("Output request has not sent");
    }

    // Each call builds a new wrapper that asks the executer for its stream again, and every
    // wrapper adds to the same counter.
    return new CountableInputStream();
  }

  @Override
  public int getSentBytes() {
    return mReadedBytes;
  }

  @Override
  public void setSentBytes(final int pSentBytes) {
    // Replaces the count, including bytes a counting stream has already added.
    mReadedBytes = pSentBytes;
  }

  public void setExecuter(final IRequestExecuter pExecuter) {
    mExecuter = pExecuter;
  }

  /**
   * Wraps the executer's response stream and adds every byte read to the sent bytes count.
   */
  class CountableInputStream extends InputStream {

    private final InputStream mResponseInputStream;

    /**
     * A null executer stream is replaced by an empty one, so reads return -1 at once instead of
     * throwing.
     */
    CountableInputStream() throws IOException {
      final InputStream in = mExecuter.getResponseInputStream();
      if (in != null) {
        mResponseInputStream = in;
      } else {
        mResponseInputStream = new ByteArrayInputStream(new byte[0]);
      }
    }

    /**
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
      return mResponseInputStream.available();
    }

    /**
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
      mResponseInputStream.close();
    }

    /**
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public synchronized void mark(final int pReadlimit) {
      mResponseInputStream.mark(pReadlimit);
    }

    /**
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
      return mResponseInputStream.markSupported();
    }

    /**
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
      final int ret = mResponseInputStream.read();
      // The end-of-stream value -1 is not counted; only bytes actually returned add to the count.
      if (ret != -1) {
        mReadedBytes++;
      }
      return ret;
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(final byte[] pB, final int pOff, final int pLen) throws IOException {
      final int ret = mResponseInputStream.read(pB, pOff, pLen);
      // Adds the number of bytes really read, which can be less than pLen; a request for 100 that
      // returns 40 adds 40.
      if (ret != -1) {
        mReadedBytes += ret;
      }

      return ret;
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(final byte[] pB) throws IOException {
      // Routes through the three-argument read so each byte is counted once, by this wrapper.
      return read(pB, 0, pB.length);
    }

    /**
     * @see java.io.InputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException {
      // After a reset, bytes read again from the marked position are counted again.
      mResponseInputStream.reset();
    }

    /**
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(final long pN) throws IOException {
      // Skipped bytes pass through without changing the count.
      return mResponseInputStream.skip(pN);
    }
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#getErrorSource()
   */
  @Override
  public String getErrorSource() {
    return mErrorSource;
  }

  /**
   * @see com.ibm.lwi.router.IRouterConnection#setErrorSource(java.lang.String)
   */
  @Override
  public void setErrorSource(final String errSource) {
    mErrorSource = errSource;
  }

  /**
   * @return the destination to write request to
   */
  @Override
  public URI getDestination() {
    return mDestination;
  }

  /**
   * @param pDestination the destination to set
   */
  @Override
  public void setDestination(final URI pDestination) {
    this.mDestination = pDestination;
  }

  @Override
  public ApplicationClusterID getApplicationClusterID() {
    return mApplicationClusterID;
  }

  @Override
  public void setApplicationClusterID(final ApplicationClusterID applicationClusterID) {
    mApplicationClusterID = applicationClusterID;
  }

  @Override
  public Map<String, Cookie> getRouterCookies() {
    // Before any cookie is added this returns an immutable empty map. After that it returns the
    // live HashMap, so a caller's changes reach this connection.
    if (mCookies == null) {
      return Collections.emptyMap();
    }
    return mCookies;
  }

  @Override
  public void addRouterCookie(final Cookie cookie) {
    if (cookie == null) {
      throw new IllegalArgumentException("null cookie");
    }

    if (mCookies == null) {
      mCookies = new HashMap<String, Cookie>();
    }

    // Cookies are keyed by name, so adding a second cookie with the same name replaces the first.
    mCookies.put(cookie.getName(), cookie);
  }
}
