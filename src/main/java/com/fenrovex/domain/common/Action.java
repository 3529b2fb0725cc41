/*
 * Lists account actions, each flagged by a constructor argument for whether it needs
 * authorization; getSecureActions filters the constants by that flag.
 */
package com.fenrovex.domain.common;

import com.google.common.collect.ImmutableList;

public enum Action {
  PAY_BILL(true),
  FUN_ACCOUNT(true),
  ADD_INSTRUMENT(true),
  DELETE_INSTRUMENT(true),
  EDIT_ACCOUNT_SETTINGS(true),
  EDIT_SECURITY_SETTINGS(true),
  EDIT_NOTIFICATION_SETTINGS(true),
  EMPTY_ACCOUNT_BALANCE(true);

  private boolean needsAuthorization;


  private Action(boolean needsAuthorization)
  {
     this.needsAuthorization= needsAuthorization;
  }

  public boolean isSecureAction()
  {
     return needsAuthorization;
  }

  /**
   * Builds a new immutable list on each call, in declaration order; every constant passes true, so
   * it holds all eight.
   */
  public static ImmutableList<Action> getSecureActions()
  {
    ImmutableList.Builder<Action> immutableListBuilder= new ImmutableList.Builder<Action>();
    for (Action action : Action.values())
    {
       if (action.isSecureAction())
       {
         immutableListBuilder.add(action);
       }
    }
    return immutableListBuilder.build();
  }
}
