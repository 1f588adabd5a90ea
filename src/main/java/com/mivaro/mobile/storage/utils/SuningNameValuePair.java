package com.mivaro.mobile.storage.utils;

import com.mivaro.mobile.storage.addfunction.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.LangUtils;

/**
 * A simple class encapsulating an attribute/value pair.
 */
public class SuningNameValuePair implements NameValuePair,Cloneable{

    /** Attribute name */
    private final String name;

    /** Attribute value */
    private String value;
    
    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public SuningNameValuePair(final String name, final String value){
    	// Delegates with ISO-8859-1 as the charset used to reinterpret the value's bytes.
    	this(name,value,"iso-8859-1");
    }
    
    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     * @param encode The encode default is iso-8859-1 if not set this param.
     */
    public SuningNameValuePair(final String name, final String value,final String encode) {
        super();
        // A null encode also throws, even though the message only mentions the name.
        if ((name == null) || (encode == null)) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        try {
			// getBytes() uses the platform default charset and the bytes are decoded as encode; on
			// failure value stays null.
			this.value = new String(StringUtils.removeNullString(value).getBytes(), encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {
        // don't call complex default implementation from Object
        final int len = this.name.length()
            + (this.value != null ? this.value.length() : 0) + 1;
        final CharArrayBuffer buffer = new CharArrayBuffer(len);
        buffer.append(this.name);
        if (this.value != null) {
            buffer.append("=");
            buffer.append(this.value);
        }
        return buffer.toString();
    }

    public boolean equals(final Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof SuningNameValuePair) {
            final SuningNameValuePair that = (SuningNameValuePair) object;
            // LangUtils.equals treats two null values as equal, which matches hashCode hashing a
            // null value.
            return this.name.equals(that.name)
              && LangUtils.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, this.name);
        hash = LangUtils.hashCode(hash, this.value);
        return hash;
    }
    
    /**
     * Shallow copy; the name and value Strings are shared, which is fine since Strings are
     * immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone(); 
    } 
}
