/*
 * Describes a gamification badge and converts it to and from its database object. A badge carries
 * display text, an image URL, how to earn it, categories, the rules that can award it with their
 * points, a points threshold and a status level. Instances come from the public constructor, the
 * Builder (which supplies defaults for anything not set), or fromBadgeDBObject, which always
 * starts with an empty rules map. Badges sort by points required through compareTo. categorystring
 * and rulesstring produce the sorted, space-separated text that toString shows.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.db.domain.gamification.BadgeDBObject;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Badge implements Serializable, Comparable<Badge> {
  private static final long serialVersionUID = 1L;

  private String            id;

  private String            displayName;             // "name to show"

  private String            url;

  private String            how;

  private Boolean           hotStreak;

  private List<Category>    categories;              // "types"

  /**
   * Keys are Rule objects, so lookups depend on Rule's own equals/hashCode. Values are the points
   * passed to addRule or to the constructor.
   */
  private HashMap<Rule, Integer> rulesthattriggerbadge;   // rules that trigger this badge (with points if applicable)

  private Integer           pointsrequired;

  private Status.Level      statuslevel;

  /**
   * Copies the scalar fields and the categories list reference from the stored object. The rules
   * map is not read from dbo and always starts empty, so callers attach rules afterwards with
   * setRulesthattriggerbadge when they need them.
   */
  public static Badge fromBadgeDBObject(BadgeDBObject dbo) {
    Badge b = new Badge();
    b.id = dbo.getId();
    b.displayName = dbo.getDisplayName();
    b.url = dbo.getUrl();
    b.how = dbo.getHow();
    b.hotStreak = dbo.getHotStreak();
    b.categories = dbo.getCategories();
    b.rulesthattriggerbadge = new HashMap<Rule, Integer>();
    b.pointsrequired = dbo.getPointsRequred();
    b.statuslevel = dbo.getStatusLevel();
    return b;
  }

  public Badge() {}

  /**
   * A null categories list is replaced by an empty ArrayList, so categorystring and equals can
   * iterate it. hotStreak always starts false here, and the rules map is stored as the same
   * reference the caller passed.
   */
  public Badge(String id, String name, String url, String howearned, List<Category> categories, Integer points,
      HashMap<Rule, Integer> rulesthattriggerbadge, Status.Level level) {
    super();
    this.id = id;
    this.displayName = name;
    this.url = url;
    this.how = howearned;
    if (categories != null) {
      this.categories = categories;
    } else {
      this.categories = new ArrayList<>();
    }
    this.hotStreak = false;
    this.pointsrequired = points;
    this.rulesthattriggerbadge = rulesthattriggerbadge;
    this.statuslevel = level;

  }

  @JsonProperty
  public String getId() {
    return id;
  }

  @JsonProperty
  public String getDisplayName() {
    return displayName;
  }

  @JsonProperty
  public String getUrl() {
    return url;
  }

  @JsonProperty
  public String getHow() {
    return how;
  }

  @JsonProperty
  public List<Category> getCategories() {
    return categories;
  }

  public HashMap<Rule, Integer> getRulesthattriggerbadge() {
    return rulesthattriggerbadge;
  }

  public void setRulesthattriggerbadge(HashMap<Rule, Integer> rulesthattriggerbadge) {
    this.rulesthattriggerbadge = rulesthattriggerbadge;
  }

  /**
   * Returns the category names in ascending string order, each followed by a space. For example,
   * categories [REFERRER, POINTS] give "POINTS REFERRER ". The PriorityQueue does the sorting
   * because poll returns the smallest remaining name; the StringBuilder size is only an initial
   * capacity.
   */
  public String categorystring() {
    PriorityQueue<String> buf = new PriorityQueue<String>();

    for (Category c : categories) {
      buf.add(c.toString());
    }
    StringBuilder sb = new StringBuilder(categories.size());
    while (!buf.isEmpty()) {
      sb.append(buf.poll() + " ");
    }
    return sb.toString();
  }

  /**
   * Uses the same sorted, space-terminated format as categorystring, but over the rule keys using
   * each Rule's toString. The point values are left out.
   */
  public String rulesstring() {
    PriorityQueue<String> buf = new PriorityQueue<String>();

    for (Rule c : rulesthattriggerbadge.keySet()) {
      buf.add(c.toString());
    }
    StringBuilder sb = new StringBuilder(rulesthattriggerbadge.size());
    while (!buf.isEmpty()) {
      sb.append(buf.poll() + " ");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", id).add("display name", displayName).add("URL", url)
        .add("HowToEarn", how).add("HotStreak:", hotStreak).add("Categories", categorystring())
        .add("rules_that_trigger", rulesstring()).add("Points required", pointsrequired).toString();
  }

  /**
   * Only id feeds the hash. Equal badges always have equal ids under equals, so this stays
   * consistent with it.
   */
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  public enum Category {
    SOCIAL_SHARES, RESPONSIBILLER, REFERRER, POINTS, DAILY_FF, DAILY_SHARER, DAILY_POINTEARNER, DAILY_RESPONSIBILLER
  }

  /**
   * Fields start with defaults, so build() works even if no other method is called. The defaults
   * are an empty id and name, a fixed URL and how-to-earn text, no categories or rules, null
   * points and level MEMBER.
   */
  public static class Builder {
    private String id = "";
    private String displayname = "";
    private String URL = "badge-host.example";
    private String HowToEarn = "no way";
    /**
     * build() hands this same list and the rules map to the Badge without copying. Reusing the
     * builder after build() therefore changes the badges already built.
     */
    private ArrayList<Category> catagories = new ArrayList<Category>();
    private Integer pts;
    private HashMap<Rule, Integer> rulesthattriggerbadge = new HashMap<Rule, Integer>();
    private Status.Level level = Status.Level.MEMBER;

    public Builder() {};

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder displayname(String displayname) {
      this.displayname = displayname;
      return this;
    }

    public Builder displayurl(String url) {
      URL = url;
      return this;
    }

    /**
     * 
     * @param hte
     *          -- This should be literal text for the "How To Earn" section (i.e. "Refer a friend")
     * @return This Builder
     */
    public Builder howToEarn(String hte) {
      HowToEarn = hte;
      return this;
    }

    public Builder category(Category c) {
      catagories.add(c);
      return this;
    }

    public Builder pointThreshold(Integer points) {
      pts = points;
      return this;
    }

    /**
     * Adding the same Rule again replaces its earlier points value, since the map keeps one entry
     * per key.
     */
    public Builder addRule(Rule r, Integer pointsfromrule) {
      rulesthattriggerbadge.put(r, pointsfromrule);
      return this;
    }

    public Builder addLevel(Status.Level ll) {
      this.level = ll;
      return this;
    }

    /**
     * The Badge constructor sets hotStreak to false, and the builder has no method that changes
     * it.
     */
    public Badge build() {
      return new Badge(id, displayname, URL, HowToEarn, catagories, pts, rulesthattriggerbadge, level);
    }
  }

  /**
   * @return the hotStreak
   */
  @JsonProperty
  public Boolean getHotStreak() {
    return hotStreak;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * @param displayName
   *          the displayName to set
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * @param url
   *          the url to set
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * @param how
   *          the how to set
   */
  public void setHow(String how) {
    this.how = how;
  }

  /**
   * @param hotStreak
   *          the hotStreak to set
   */
  public void setHotStreak(Boolean hotStreak) {
    this.hotStreak = hotStreak;
  }

  /**
   * @param categories
   *          the categories to set
   */
  public void setCategories(List<Category> categories) {
    this.categories = categories;
  }

  public Integer getPointsrequired() {
    return pointsrequired;
  }

  public void setPointsrequired(Integer pointsrequred) {
    this.pointsrequired = pointsrequred;
  }

  public Status.Level getStatuslevel() {
    return statuslevel;
  }

  public void setStatuslevel(Status.Level statuslevel) {
    this.statuslevel = statuslevel;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    Badge b = (Badge) obj;
    // Scalar fields must match exactly. pointsrequired and statuslevel take no part in equality.
    if (!id.equals(b.id)) return false;
    if (!displayName.equals(b.displayName)) return false;
    if (!url.equals(b.url)) return false;
    if (!how.equals(b.how)) return false;
    if (!hotStreak.equals(b.hotStreak)) return false;

    // Checking containsAll in both directions compares categories as sets, ignoring order and
    // repeats, so [POINTS, POINTS] equals [POINTS].
    if (!categories.containsAll(b.categories)) {
      return false;
    }
    if (!b.categories.containsAll(categories)) {
      return false;
    }

    // Together the two loops require both maps to have the same keys with equal point values,
    // checked key by key in each direction.
    for (Rule r : rulesthattriggerbadge.keySet()) {
      if (!b.rulesthattriggerbadge.containsKey(r)) {
        return false;
      }
      if (!b.rulesthattriggerbadge.get(r).equals(rulesthattriggerbadge.get(r))) {
        return false;
      }
    }

    for (Rule r : b.rulesthattriggerbadge.keySet()) {
      if (!rulesthattriggerbadge.containsKey(r)) {
        return false;
      }
      if (!rulesthattriggerbadge.get(r).equals(b.rulesthattriggerbadge.get(r))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int compareTo(Badge o) {
    // Orders badges by ascending points required. Both badges need a non-null pointsrequired,
    // because a null on either side throws NullPointerException.
    return pointsrequired.compareTo(o.pointsrequired);
  }

  /**
   * Builds the database form by passing this badge to BadgeDBObject's constructor.
   * fromBadgeDBObject is the reverse path.
   */
  public BadgeDBObject toDbObject() {
    return new BadgeDBObject(this);
  }

}
