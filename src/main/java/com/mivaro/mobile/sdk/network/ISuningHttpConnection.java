package com.mivaro.mobile.sdk.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * HttpConnection接口
 */
public interface ISuningHttpConnection {

    /**
     * Header names are kept as constants so that every caller sets and reads the same spelling.
     */
    public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_KEY_CONTENT_LENGTH = "Content-Length";

    public static final String HEADER_KEY_USER_AGENT = "User-Agent";

    public static final String HEADER_KEY_ACCEPT = "Accept";

    public static final String HEADER_KEY_COOKIE = "Cookie";

    public static final String HEADER_KEY_SET_COOKIE = "Set-Cookie";

    public static final String HEADER_KEY_LOCATION = "Location";

    public static final String HEADER_KEY_ACCEPT_CHARSET = "Accept-Charset";

    /**
     * HTTP_OK 读写均成功，响应包含所请求的资源
     */
    public static final int HTTP_OK = 200;

    /**
     * HTTP_CREATED 创建资源或修改了资源，新的URL在头域的Location
     */
    public static final int HTTP_CREATED = 201;

    /**
     * HTTP_NO_CONTENT 只要请求被执行了，即没有返回内容
     */
    public static final int HTTP_NO_CONTENT = 204;

    /**
     * HTTP_MULTI_STATUS 当需要通过几回操作返回多条响应
     */
    public static final int HTTP_MULTI_STATUS = 207;

    /**
     * HTTP_MOVED_PERM 请求资源的URL已更改，新的URL在头域的Location
     */
    public static final int HTTP_MOVED_PERM = 301;

    /**
     * HTTP_MOVED_TEMP 请求资源的URL是临时特殊的，在这一临时URI下继续提交  此类请求，新的URL在头域的Location
     */
    public static final int HTTP_MOVED_TEMP = 302;

    /**
     * HTTP_SEE_OTHER 多定向，但不同状态码应使用不同操作
     */
    public static final int HTTP_SEE_OTHER = 303;

    /**
     * HTTP_NOT_MODIFIED 条件取回，仅当请求使用GET或HEAD，且是putilcreq指定的条件时  返回的状态码。此时服务器将实体传回
     */
    public static final int HTTP_NOT_MODIFIED = 304;

    /**
     * HTTP_TEMP_REDIRECT 表示一个临时的多定向，表示在给定的位置（URL）处   一个资源仍在使用，但提交根源应逐步开始使用获得的URL的值。
     * 多数情况下，一个原始响应包括多个备选位置，它应该通过提供一个URL指向至少一个  较可取的备选位置。
     */
    public static final int HTTP_TEMP_REDIRECT = 307;

    /**
     * HTTP_BAD_REQUEST 错误的请求,语义不正确
     */
    public static final int HTTP_BAD_REQUEST = 400;

    /**
     * HTTP_UNAUTHORIZED 由于缺乏目标资源要求的身份验证证书，发送的请求未得到满足
     */
    public static final int HTTP_UNAUTHORIZED = 401;

    /**
     * HTTP_FORBIDDEN   禁止访问
     */
    public static final int HTTP_FORBIDDEN = 403;

    /**
     * HTTP_NOT_FOUND    找不到资源，请求资源不存在，应给用户显示资源不存在的消息
     */
    public static final int HTTP_NOT_FOUND = 404;

    /**
     * HTTP_UNACCEPTABLE 所请求资源的任何响应，均与请求中给定的accept头特性不匹配
     */
    public static final int HTTP_UNACCEPTABLE = 406;

    /**
     * HTTP_REQUEST_TIMEOUT 在服务请求时，客户端生成的请求  在一段时间内没有被服务器使用
     */
    public static final int HTTP_REQUEST_TIMEOUT = 408;

    /**
     * HTTP_CONFLICT   请求与资源的当前状态冲突
     */
    public static final int HTTP_CONFLICT = 409;

    /**
     * HTTP_LENGTH_REQUIRED 当请求实体中没有定义内容长度头域，且没有  其他指示长度限制方法适用时，请求的响应状态码
     */
    public static final int HTTP_LENGTH_REQUIRED = 411;

    /**
     * HTTP_REQUEST_TOO_LARGE 在处理实体为了超出服务器愿意或能处理的部分，服务器可关闭连接以防止客户端继续请求。
     * 如果条件是暂时的，服务器应包含一个Retry-After头域
     * 来指示这一后退时间段的存取权。
     */
    public static final int HTTP_REQUEST_TOO_LARGE = 413;

    /**
     * HTTP_UNSUPPORTED_MEDIA_TYPE   请求提交一个实体体，该实体的域为定义的资源所拒绝
     */
    public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;

    /**
     * HTTP_INTERNAL_ERROR   服务器内部错误
     */
    public static final int HTTP_INTERNAL_ERROR = 500;

    /**
     * HTTP_NOT_IMPLEMENTED    可能是临时的问题（如服务器资源不够），或可能是由原始服务器错误地反映的服务器需要支持的响应条件
     */
    public static final int HTTP_NOT_IMPLEMENTED = 501;

    /**
     * HTTP_BAD_GATEWAY      网关/代理服务器接收一个无效的响应，连接失败
     */
    public static final int HTTP_BAD_GATEWAY = 502;

    /**
     * HTTP_SERVICE_UNAVAILABLE  服务暂时异常，它或者很快会恢复正常，或者被阻塞  由于服务器超载或维修引起
     */
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;

    /**
     * HTTP_UNKNOW_HOST 未知主机
     */
    public static final int HTTP_UNKNOW_HOST = 99;

    /**
     * These are the request method names for GET, POST and HEAD, in the uppercase form that HTTP
     * uses.
     */
    public static final String METHOD_GET = "GET";

    public static final String METHOD_POST = "POST";

    public static final String METHOD_HEAD = "HEAD";

    /**
     * Open and return the DataInputStream from this connection. If receiving input of any kind fails then this method must return null. Calling this method
     * more than once on the same connection may return the same input stream, or the method may return null or may throw an IOException the second time.
     */
    public DataInputStream openDataInputStream() throws IOException;

    /**
     * The output stream carries the request body, so for a POST it is opened before the response
     * is read.
     */
    public DataOutputStream openDataOutputStream() throws IOException;

    /**
     * Close the connection. Terminate any open streams.
     */
    public void close() throws IOException;

    /**
     * Sets the connection header to the specified value.
     */
    public void setConnectionProperty(String key, String value) throws IOException;

    /**
     * Get the value of the content length header.
     */
    public long getLength() throws IOException;

    /**
     * Get the value of the content type header.
     */
    public String getContentType() throws IOException;

    /**
     * Get the error attribute of the status of HTTP response.
     */
    public int getResponseCode() throws IOException;

    /**
     * Get error attribute of the HTTP response message, shall call after getResponseCode().
     */
    public String getResponseMessage() throws IOException;

    /**
     * Get the certain value from the response headers with certain field name.
     */
    public String getHeaderField(String name) throws IOException;

    /**
     * Get the certain value from the response headers with certain index.
     */
    public String getHeaderField(int n) throws IOException;

    /**
     * This returns the name of the nth header, so it pairs with getHeaderField(int) when walking
     * through all the headers by index.
     */
    public String getHeaderFieldKey(int n) throws IOException;

    /**
     * Notify this connection that it timed out; additional processing may be required.
     */
    void notifyTimeout();

    /**
     * This returns the protocol name for the connection, which may be used together with isHttps()
     * when logging.
     */
    public String getProtocolName();

    /**
     * This reports whether the connection's URL uses the https scheme.
     */
    public boolean isHttps();

    /**
     * This method is used to handle http response status code.
     * 
     * @throws IOException
     */
    public void handleResponseStatusCode(int code) throws IOException;

    /**
     * Returns the response entity.
     */
    public HttpEntity getResponseEntity() throws IOException;

    /**
     * handle the post parameters.
     * <p>
     * here, nameValuePairs is prepared to use.
     * 
     * @param nameValuePairs : nameValuePairs
     * 
     * @throws IOException
     */
    public void setUrlEncodedFormEntity(List<NameValuePair> nameValuePairs) throws IOException;

}
