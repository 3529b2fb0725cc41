/*
 * Builds a Trigger of type SHARE_FORUM for an account with no extra payload and hands it out
 * through getTrigger. gt holds that same type.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Share_Forum_Trigger{
	Trigger trigger;	
	public static GameTrigger gt=GameTrigger.SHARE_FORUM;	
	
	public Share_Forum_Trigger(AccountPublicView account) {
		this.trigger=new Trigger(account, GameTrigger.SHARE_FORUM);
	}	

	public Trigger getTrigger() {
		return trigger;
	}
	
}
