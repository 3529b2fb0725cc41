/*
 * Pairs the caller's own public view with a list of friends' views for JSON output, omitting null
 * fields. There is no @JsonIgnoreProperties, so under Jackson's defaults reading JSON with extra
 * properties fails.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * An account's friends, ranked with the strongest friendship first.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FriendListDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private AccountPublicViewDto me;

  /**
   * The list is kept by reference exactly as set, and nothing here sorts it, so the caller's order
   * is the order serialized.
   */
  private List<AccountPublicViewDto> friends;

  @JsonProperty
  public AccountPublicViewDto getMe() {
    return me;
  }

  public void setMe(AccountPublicViewDto me) {
    this.me = me;
  }

  @JsonProperty
  public List<AccountPublicViewDto> getFriends() {
    return friends;
  }

  public void setFriends(List<AccountPublicViewDto> friends) {
    this.friends = friends;
  }
}
