/*
 * Builds a Trigger of type SHARE_OTHER for an account and sets the shared url on it. Callers take
 * the Trigger through getTrigger, and gt holds that same type.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Share_Other_Trigger{
	Trigger trigger;	
	public static GameTrigger gt=GameTrigger.SHARE_OTHER;	
	
	public Share_Other_Trigger(AccountPublicView account, String url) {
		this.trigger=new Trigger(account, GameTrigger.SHARE_OTHER);
		this.trigger.setUrl(url);
	}	

	public Trigger getTrigger() {
		return trigger;
	}
	
}
