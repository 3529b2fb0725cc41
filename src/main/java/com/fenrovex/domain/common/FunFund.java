package com.fenrovex.domain.common;

/**
 * A savings goal that payments, such as round-ups, can be paid into. Payments refer to it by id.
 */
public class FunFund {

	private String id;

	public FunFund() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		// Equality rests on id alone, so any two funds without an id are equal and collapse to one
		// in a set.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FunFund other = (FunFund) obj;
		if (id == null) {
			return other.id == null;
		}
		return id.equals(other.id);
	}
}
