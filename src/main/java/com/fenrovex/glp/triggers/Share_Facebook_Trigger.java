/*
 * Builds a Trigger of type SHARE_FACEBOOK for an account with no extra payload and exposes it
 * through getTrigger. gt holds that same type.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Share_Facebook_Trigger{
	Trigger trigger;	
	public static GameTrigger gt=GameTrigger.SHARE_FACEBOOK;	
	
	public Share_Facebook_Trigger(AccountPublicView account) {
		this.trigger=new Trigger(account, GameTrigger.SHARE_FACEBOOK);
	}	

	public Trigger getTrigger() {
		return trigger;
	}
	
}
