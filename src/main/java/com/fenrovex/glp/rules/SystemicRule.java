/*
 * Holds the settings of a rule typed SYSTEMIC: how many events reach a reward threshold, the point
 * cap, a hot-streak flag and streak badges in a LinkedHashMap built by fromList. Both constructors
 * hand the shared fields to Rule and then run subconstructor. subconstructor also builds the
 * SystemicPointFunction from the event count and the threshold. toString, CSSschema and toCSS
 * render these fields after the output of the superclass.
 */
package com.fenrovex.glp.rules;

import com.fenrovex.glp.rules.pointfunctions.SystemicPointFunction;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jersey.repackaged.com.google.common.base.Joiner;

public class SystemicRule extends Rule {

    int threshold;
    int eventstothreshold;
    int pointcap;
    boolean hotstreakeligible;
    LinkedHashMap<Integer,String> streakbadges;

    /**
     * List form, for rules that fire on several triggers, such as the share list.
     */
    SystemicRule(ArrayList<GameTrigger> gt, Boolean enabled, int eventstothreshold, int threshold, int pointcap, boolean hotstreakelegible, ArrayList<String> badges, ArrayList<String> streakbadges,ArrayList<String> leaderboard, ArrayList<String> reasons) {
        super(gt, enabled, RuleType.SYSTEMIC, badges, leaderboard, reasons);
        subconstructor(threshold, eventstothreshold, pointcap, hotstreakelegible, streakbadges);
    }
    SystemicRule(GameTrigger gt, Boolean enabled, int eventstothreshold, int threshold, int pointcap, boolean hotstreakelegible, ArrayList<String> badges, ArrayList<String> streakbadges,ArrayList<String> leaderboard, ArrayList<String> reasons) {
        super(gt, enabled, RuleType.SYSTEMIC, badges, leaderboard, reasons);
        subconstructor(threshold, eventstothreshold, pointcap, hotstreakelegible, streakbadges);
    }
    /**
     * Takes threshold before eventstothreshold, the reverse of the constructors' order; the
     * constructors pass both by name, and SystemicPointFunction again receives eventstothreshold
     * first.
     */
    void subconstructor(int threshold, int eventstothreshold, int pointcap, boolean hotstreakelegible, ArrayList<String> streakbadges){
        this.threshold = threshold;
        this.eventstothreshold = eventstothreshold;
        this.pointcap = pointcap;
        this.hotstreakeligible = hotstreakelegible;
        this.streakbadges = fromList(streakbadges);
        pf = new SystemicPointFunction(eventstothreshold, threshold );
    }

    public String toString(){
        return MoreObjects.toStringHelper(this)
                .add("rule",super.toString())
                .add("points", String.format("[events(%d) reward(%d) pointcap(%d)]", eventstothreshold, threshold, pointcap))
                .add("hotstreak",hotstreakeligible)
                .add("streak_badges", streakbadges.isEmpty()?"NONE":Joiner.on("\t").join(LinkedHashtoList(streakbadges)))
                .toString();
    }
    /**
     * Column names follow the order in which toCSS writes values: superclass columns, then
     * threshold, events, pointcap, hotstreak flag and badges. Change both methods together.
     */
    public String CSSschema(){
        return String.format("%s,%s,%s,%s,%s,%s",CSSschemasuper(),"threshold","events2threshold","pointcap","hotstreakeligible","streakbadges");
    }
    public String toCSS(){

        ArrayList<String> badges = LinkedHashtoList(streakbadges);
        String badgestring = "";
        String separator = "";
        // Badges are joined with '|', as in MonthlyRule, into one CSV cell. Any commas inside
        // badge text add extra CSV columns.
        for (String s : badges){
            badgestring = badgestring + separator + s;
            separator = "|";
        }
        String pointcapstring = pointcap+"";

        return String.format("%s,%d,%d,%s,%b,%s",
                super.toCSSsuper(), threshold, eventstothreshold, pointcapstring, hotstreakeligible ,badgestring);

    }
}
