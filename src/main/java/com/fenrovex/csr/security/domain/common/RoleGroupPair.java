/*
 * Plain bean linking one role key to one group key under its own key pk. All three default to
 * zero.
 */
package com.fenrovex.csr.security.domain.common;

public class RoleGroupPair {
	
	private long pk;
	private long role_pk;
	private long group_pk;
	
	public long getPk() {
		return pk;
	}
	public void setPk(long pk) {
		this.pk = pk;
	}
	public long getRole_pk() {
		return role_pk;
	}
	public void setRole_pk(long role_pk) {
		this.role_pk = role_pk;
	}
	public long getGroup_pk() {
		return group_pk;
	}
	public void setGroup_pk(long group_pk) {
		this.group_pk = group_pk;
	}
	
	

}
