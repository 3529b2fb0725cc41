/*
 * Holds a share's type and link as two mutable strings that may be null, and compares shares by
 * value over both fields.
 */
package com.fenrovex.glp.rules;

/**
 * Payload for a share: where it was shared (e.g. facebook, a forum or another site) and the link
 * that was shared.
 */
public class Share {
	String type;
	String url;
	
	public Share(){}
	public Share(String type, String url)
	{
		this.type=type;
		this.url=url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public int hashCode() {
		// Each null field hashes as 0. Two shares with equal type and url therefore hash alike, as
		// equals requires.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass test, rather than instanceof, means a subclass instance never equals a
		// plain Share.
		if (getClass() != obj.getClass())
			return false;
		Share other = (Share) obj;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
}
