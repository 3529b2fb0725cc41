/*
 * Declares every gamification rule as an enum constant, each wrapping one Rule object
 * (SystemicRule, DailyRule or MonthlyRule). Each object is built from a trigger or trigger list,
 * an enabled flag, numeric settings, milestone badges, streak badges, leaderboard names and
 * business reasons. Static helpers build those constructor arguments while the constants are
 * created: trigger lists, "count,name" badge strings and comma-split lists. After that, dailies,
 * monthlies and normals group the constants by the rule's rt field. The print methods walk the
 * constants and dump each rule as text, as CSV with one header per rule kind, or grouped by
 * reason.
 */
package com.fenrovex.glp.rules;

import java.util.ArrayList;
import java.util.HashMap;

public enum Rules {

    //Normal Rules
    SYSTEMIC_ROUNDUP_CHARITY        (new SystemicRule(GameTrigger.ROUNDUP_CHARITY,true,365,100,100,false, genericbadges("charitable"), null, fromCSS("Charitable,Rounder"), fromCSS("ENGAGE_HEROS,IMPROVE_HEROS"))),
    SYSTEMIC_ROUNDUP_FUNFUND        (new SystemicRule(GameTrigger.ROUNDUP_FUNFUND,true,365,100,100,false, genericbadges("fun-able"), null, fromCSS("Social,Rounder"), fromCSS("ENGAGE_HEROS,REWARD_HEROS"))),
    SYSTEMIC_ROUNDUP_BALANCE        (new SystemicRule(GameTrigger.ROUNDUP_BALANCE,true,365,100,100,false, genericbadges("banker"), null, fromCSS("Rounder"), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    SYSTEMIC_REFERRAL_BASIC         (new SystemicRule(GameTrigger.REFERRAL_TO_ELIGIBLE_USER,true,365,200,200,false,null,null, fromCSS("Social"), fromCSS("ENGAGE_HEROS,GET_CUSTOMERS"))),
    SYSTEMIC_REFERRAL_FREEMIUM      (new SystemicRule(GameTrigger.REFERRAL_CONVERTED_FREEMIUM,true,100,1000,1000,false,null,null, fromCSS("Social"), fromCSS("GET_CUSTOMERS"))),
    SYSTEMIC_REFERRAL_PREMIUM       (new SystemicRule(GameTrigger.REFERRAL_CONVERTED_PREMIUM,true,25,5000,5000,false,null,null, fromCSS("Social"), fromCSS("GET_CUSTOMERS"))),
    /**
     * The three _GROUP referral rules repeat the trigger, numbers and reasons of their plain
     * counterparts and differ only by adding the GroupSocial leaderboard.
     */
    SYSTEMIC_REFERRAL_BASIC_GROUP   (new SystemicRule(GameTrigger.REFERRAL_TO_ELIGIBLE_USER,true,365,200,200,false,null,null, fromCSS("Social,GroupSocial"), fromCSS("ENGAGE_HEROS,GET_CUSTOMERS"))),
    SYSTEMIC_REFERRAL_FREEMIUM_GROUP(new SystemicRule(GameTrigger.REFERRAL_CONVERTED_FREEMIUM,true,100,1000,1000,false,null,null, fromCSS("Social,GroupSocial"), fromCSS("GET_CUSTOMERS"))),
    SYSTEMIC_REFERRAL_PREMIUM_GROUP (new SystemicRule(GameTrigger.REFERRAL_CONVERTED_PREMIUM,true,25,5000,5000,false,null,null, fromCSS("Social,GroupSocial"), fromCSS("GET_CUSTOMERS"))),
    SYSTEMIC_POINTS_2_FUNFUND       (new SystemicRule(GameTrigger.CONVERSION_CASH_2_FUNFUND, true,3650,3650,3650,false,null,null, fromCSS("Social"), fromCSS("ENGAGE_HEROS"))),
    /**
     * sharetriggers() makes this rule match any of three share triggers through the list
     * constructor; SHARE_FACEBOOK is also the single trigger of SYSTEMIC_FACEBOOKSHARE below, with
     * identical numbers.
     */
    SYSTEMIC_SHARE                  (new SystemicRule(sharetriggers(),true,36500,3650,3650,false, null, null,fromCSS("Social"), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    SYSTEMIC_FACEBOOKSHARE          (new SystemicRule(GameTrigger.SHARE_FACEBOOK, true,36500,3650,3650,false, null, null, fromCSS("Social"), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    SYSTEMIC_CASHOUT_FUNFUND        (new SystemicRule(GameTrigger.FUNFUND_CONVERTEDTOFUN, true,100,1000,1000,false,genericbadges("Fun Tripper"), null, fromCSS("Social"), fromCSS("ENGAGE_HEROS"))),
    SYSTEMIC_BUGFIND                (new SystemicRule(GameTrigger.BUG_FIND,          true, 1000, 1000, 1000, false, genericbadges("BugHunter"), null, fromCSS("Social,BugSplat"), fromCSS("ENGAGE_HEROS,IMPROVEAPP"))),
    /**
     * fromCSS("") yields a one-element list holding an empty string, not an empty list, so these
     * rules carry a blank leaderboard name.
     */
    SYSTEMIC_CREDITCARDUSER         (new SystemicRule(GameTrigger.CREDITCARD_USE,    true, 100,  100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))  ),
    SYSTEMIC_CREDIT_SETUP           (new SystemicRule(GameTrigger.CREDITCARD_SETUP   ,   true, 5,  100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY")) ),
    SYSTEMIC_ACH_SETUP              (new SystemicRule(GameTrigger.ACH_SETUP      ,       true, 5,  100, 100, false, genericbadges("ACH"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))  ),
    SYSTEMIC_SPONSOR_SETUP          (new SystemicRule(GameTrigger.SPONSOR_CONVERTED_FREEMIUM,true, 5, 100, 100, false, genericbadges("Sponsored"), null, fromCSS("Social"), fromCSS("ENGAGE_HEROS,MAKE_MONEY,GET_CUSTOMERS"))),
    SYSTEMIC_BILL_SETUP             (new SystemicRule(GameTrigger.BILL_CREATED,      true, 5, 100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    SYSTEMIC_SPLITBILL_PAID         (new SystemicRule(GameTrigger.BILL_SPLIT,        true, 5, 100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    SYSTEMIC_LEASE_SETUP            (new SystemicRule(GameTrigger.LEASE_SETUP,              true, 5, 100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    SYSTEMIC_AUTOBILL_SETUP         (new SystemicRule(GameTrigger.RECOURRING_PAYMENT_SETUP, true, 5, 100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    SYSTEMIC_AUTOFUND_FUNFUND       (new SystemicRule(GameTrigger.RECOURRING_PAYMENT_2_FUNFUND, true, 100,   100, 100, false, genericbadges("CCuser"), null, fromCSS(""), fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),

    //Daily Rules
    DAILY_ROUNDUP        (new DailyRule(rounduptriggers(), true,  1,   1,        1, true, genericbadges("Rounder"), badgestodaily(genericbadges("Rounder")), fromCSS("Rounder"),fromCSS("ENGAGE_HEROS"))),
    DAILY_SHARE          (new DailyRule(sharetriggers(),   true,  1,   1,        1, true, genericbadges("Sharer"), badgestodaily( genericbadges("Sharer")),fromCSS("Social"),fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    DAILY_FACEBOOKSHARE  (new DailyRule(GameTrigger.SHARE_FACEBOOK, true, 1, 5, 5, false,genericbadges("FaceBooker"), null,fromCSS("Social"),fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    DAILY_GROUP_SHARE    (new DailyRule(sharetriggers(),   true, 1, 5, 5, true,genericbadges("household share"), badgestodaily(genericbadges("household share")), fromCSS("Social"), fromCSS("ENGAGE_HEROS,ENGAGE_HOUSEHOLDS,SOCIAL_MARKETING")))      ,
    DAILY_GROUP_FBSHARE  (new DailyRule(GameTrigger.SHARE_FACEBOOK, true, 1, 5, 5, true, genericbadges("household share"), badgestodaily(genericbadges("household share")), fromCSS("Social"), fromCSS("ENGAGE_HEROS,ENHAGE_HOUSEHOLDS,SOCIAL_MARKETING"))),
    DAILY_GROUP_FUNFUN_ONTRACK(new DailyRule(GameTrigger.FUNFUND_ONTRACK,true, 1, 5, 5, true,genericbadges("household saver"), badgestodaily(genericbadges("household saver")), fromCSS("Social,[FFname] saver"), fromCSS("ENGAGE_HEROS,ENHAGE_HOUSEHOLDS"))),
    DAILY_REFERRAL       (new DailyRule(GameTrigger.REFERRAL_TO_ELIGIBLE_USER, true, 1, 10, 10, true, genericbadges("Referrer"), badgestodaily(genericbadges("Referrer")), fromCSS("Social,Referrer"), fromCSS("ENGAGE_HEROS,GET_CUSTOMERS"))),
    DAILY_BALANCE        (new DailyRule(GameTrigger.PREFUNDED, true, 1, 5, 5, true, genericbadges("Responsi-biller"), badgestodaily(genericbadges("Responsi-biller")), fromCSS("Financial"), fromCSS("ENGAGE_HEROS,IMPROVE_HEROS"))),
    DAILY_P2P            (new DailyRule(GameTrigger.P2P_Start, true, 1, 1, 1, true, genericbadges("Spliter"), badgestodaily(genericbadges("Spliter")), fromCSS("Splitter,Social"), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    DAILY_LOGIN          (new DailyRule(GameTrigger.LOGIN, true, 1, 1, 1, true, genericbadges("user"), badgestodaily(genericbadges("Spliter")), fromCSS("Splitter,Social"), fromCSS("ENGAGE_HEROS"))),

    //Monthly Rules
    MONTHLY_ROUNDUP        (new MonthlyRule(rounduptriggers(), true, 5, 1, 1, false, null, null,fromCSS("Rounder"),fromCSS("ENGAGE_HEROS,IMPROVE_HEROS"))),
    MONTHLY_ROUNDUP_BALANCE(new MonthlyRule(GameTrigger.ROUNDUP_BALANCE, true, 5, 1, 1, false, null, null,fromCSS("Rounder"),fromCSS("ENGAGE_HEROS,MAKE_MONEY"))),
    MONTHLY_ROUNDUP_CHARITY(new MonthlyRule(GameTrigger.ROUNDUP_CHARITY, true, 5, 1, 1, false, null, null,fromCSS("Rounder"),fromCSS("ENGAGE_HEROS,IMPROVE_HEROS"))),
    MONTHLY_ROUNDUP_FUNFUND(new MonthlyRule(GameTrigger.ROUNDUP_FUNFUND, true, 5, 1, 1, false, null, null,fromCSS("Rounder"),fromCSS("ENGAGE_HEROS,REWARD_HEROS"))),
    MONTHLY_ROUNDUP_RETIREMENT(new MonthlyRule(GameTrigger.ROUNDUP_RETIREMENT, true, 5, 1, 1, false, null, null,fromCSS("Rounder"),fromCSS("ENGAGE_HEROS,IMPROVE_HEROS"))),
    MONTHLY_SHARE          (new MonthlyRule(sharetriggers(),        true, 5, 1, 1, false,null,null,fromCSS("Social"),fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    MONTHLY_FACEBOOKSHARE  (new MonthlyRule(GameTrigger.SHARE_FACEBOOK,           true, 5, 1, 1, false,null,null,fromCSS("Social"),fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    MONTHLY_REFERRAL       (new MonthlyRule(GameTrigger.REFERRAL_TO_ELIGIBLE_USER,    true, 1, 5, 5, false,null,null,fromCSS("Social"),fromCSS("ENGAGE_HEROS,GET_CUSTOMERS"))),
    MONTHLY_REFERRAL_CONVERSION(new MonthlyRule(referralconversions(),         true, 1, 10, 10, false,null,null,fromCSS("Social"),fromCSS("ENGAGE_HEROS,GET_CUSTOMERS"))),
    MONTHLY_P2P            (new MonthlyRule(GameTrigger.P2P_Start,          true, 1, 1, 1, false, null, null, fromCSS("Social,Splitter"), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    MONTHLY_BILLPAYER(            new MonthlyRule(paytriggers(), true, 1, 1, 1, true, null, badgestodaily(genericbadges("FlawlessBillPayer")), fromCSS(""), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),
    MONTHLY_GROUP_FUNFUN_ONTRACK(new MonthlyRule(GameTrigger.FUNFUND_ONTRACK,true, 1, 5, 5, true, genericbadges("monthly household saver"), badgestodaily(genericbadges("monthly household saver")), fromCSS("Social,[FFname] saver"), fromCSS("ENGAGE_HEROS,ENHAGE_HOUSEHOLDS"))),
    MONTHLY_GROUP_BILLPAYER(      new MonthlyRule(paytriggers(), true, 1, 1, 1, true, null, badgestodaily(genericbadges("FlawlessBillPayer")), fromCSS(""), fromCSS("ENGAGE_HEROS,SOCIAL_MARKETING"))),

    ;
    /**
     * Each constant owns the single Rule instance built in its initializer; the constructor only
     * stores it.
     */
    Rules(Rule r) {
        this.rule = r;
    }
    /**
     * Public and read directly by the grouping and print methods below, which use its rt, reasons,
     * CSSschema and toCSS.
     */
    public Rule rule;

    /**
     * Returns the constants whose rule type is DAILY, in declaration order; each call builds a
     * fresh list, so callers may change it without touching the enum.
     */
    public static ArrayList<Rules> dailies(){
        ArrayList<Rules> toreturn = new ArrayList<>();
        for( Rules r : values()){
            if (r.rule.rt == RuleType.DAILY){
                toreturn.add(r);
            }
        }
        return toreturn;
    }
    /**
     * Same filter as dailies, selecting MONTHLY rules.
     */
    public static ArrayList<Rules> monthlies(){

        ArrayList<Rules> toreturn = new ArrayList<>();
        for( Rules r : values()){
            if (r.rule.rt == RuleType.MONTHLY){
                toreturn.add(r);
            }
        }
        return toreturn;
    }
    /**
     * Same filter, selecting SYSTEMIC rules; SystemicRule passes that type to its superclass.
     */
    public static ArrayList<Rules> normals(){
        ArrayList<Rules> toreturn = new ArrayList<>();
        for( Rules r : values()){
            if (r.rule.rt == RuleType.SYSTEMIC){
                toreturn.add(r);
            }
        }
        return toreturn;
    }

    /**
     * These helpers run from the constant initializers above, before any other static field of the
     * enum is initialized, so they use only local state. Each call returns a new list, so no two
     * rules share one.
     */
    static ArrayList<GameTrigger> paytriggers(){
        ArrayList<GameTrigger>out = new ArrayList<>();
        out.add(GameTrigger.BILL_PAID);
        return out;
    }
    /**
     * Lets MONTHLY_REFERRAL_CONVERSION count both freemium and premium referral conversions under
     * one rule.
     */
    static ArrayList<GameTrigger> referralconversions(){
        ArrayList<GameTrigger>out = new ArrayList<>();
        out.add(GameTrigger.REFERRAL_CONVERTED_FREEMIUM);
        out.add(GameTrigger.REFERRAL_CONVERTED_PREMIUM);
        return out;
    }

    static ArrayList<GameTrigger> sharetriggers(){
        ArrayList<GameTrigger>out = new ArrayList<>();
        out.add(GameTrigger.SHARE_FACEBOOK);
        out.add(GameTrigger.SHARE_FORUM);
        out.add(GameTrigger.SHARE_OTHER);
        return out;
    }
    /**
     * All four roundup targets, used by DAILY_ROUNDUP and MONTHLY_ROUNDUP; ROUNDUP_RETIREMENT
     * otherwise has only a monthly single-trigger rule of its own.
     */
    static ArrayList<GameTrigger> rounduptriggers(){
        ArrayList<GameTrigger>out = new ArrayList<>();
        out.add(GameTrigger.ROUNDUP_BALANCE);
        out.add(GameTrigger.ROUNDUP_CHARITY);
        out.add(GameTrigger.ROUNDUP_FUNFUND);
        out.add(GameTrigger.ROUNDUP_RETIREMENT);
        return out;
    }

    static ArrayList<String> genericbadges(String s){
        //milestone badges as "count,name" entries
        ArrayList<String> out = new ArrayList<>();

        // For s = "banker" the list is "1,Novice banker", "5,banker", "10,Expert banker",
        // "365,Hero banker"; the name keeps s exactly as given, spaces included.
        out.add(String.format("%d,%s", 1,"Novice "+s));
        out.add(String.format("%d,%s", 5,s));
        out.add(String.format("%d,%s", 10,"Expert " + s));
        out.add(String.format("%d,%s", 365,"Hero "+s));

        return out;
    }

    /**
     * Keeps each entry's count and wraps its name, so "10,Expert Referrer" becomes "10,Daily
     * Expert Referrer Streak". Each entry must contain a comma or splits[1] throws, and any text
     * after a second comma is dropped.
     */
    static ArrayList<String> badgestodaily(ArrayList<String> nonstreak){
        ArrayList<String> out = new ArrayList<String>();
        for (String s : nonstreak){
            String[]splits = s.split(",");
            out.add(String.format("%s,%s", splits[0],"Daily "+splits[1]+" Streak"));

        }
        return out;
    }

    /**
     * Same conversion without the Daily prefix: "5,Sharer" becomes "5,Sharer Streak".
     */
    static ArrayList<String> badgestoStreak(ArrayList<String> nonstreak){
        ArrayList<String> out = new ArrayList<String>();
        for (String s : nonstreak){
            String[]splits = s.split(",");
            out.add(String.format("%s,%s", splits[0],splits[1]+" Streak"));

        }
        return out;
    }

    /**
     * Prints every constant with a running index and its rule's toString, then its CSV schema line
     * and CSV value line, each tab-indented.
     */
    static void printRules(){

        int i = 0;
        for ( Rules r : Rules.values()){
            System.out.println(String.format("rule#%d\t%s:\n\t%s", i, r, r.rule));
            System.out.println("\t"+r.rule.CSSschema());
            System.out.println("\t"+r.rule.toCSS());
            i++;
        }
    }

    /**
     * Prints three CSV sections. Each header comes from one representative rule (DAILY_BALANCE,
     * MONTHLY_FACEBOOKSHARE, SYSTEMIC_BUGFIND), so it matches the rows only while every rule of
     * that kind has the same CSSschema. Each row is the constant name followed by toCSS.
     */
    static void printCSV(){
        System.out.println("Dailies:");
        System.out.println("name," + DAILY_BALANCE.rule.CSSschema());
        for (Rules r : Rules.dailies()){
            System.out.println(r + ","+r.rule.toCSS());
        }
        System.out.println();
        System.out.println("Monthlies:");
        System.out.println("name,"+Rules.MONTHLY_FACEBOOKSHARE.rule.CSSschema());
        for (Rules r : Rules.monthlies()){
            System.out.println(r + ","+r.rule.toCSS());
        }
        System.out.println();
        System.out.println("systemic");
        System.out.println("name,"+SYSTEMIC_BUGFIND.rule.CSSschema());
        for (Rules r : Rules.normals()){
            System.out.println(r + ","+r.rule.toCSS());
        }

    }

    /**
     * Inverts the reasons lists: each reason string maps to the names of all rules whose reasons
     * contain it, matched by exact string, with the names in declaration order.
     */
    static void printBusiness(){
        HashMap<String,ArrayList<String>> statemap = new HashMap<>();
        for (Rules r : Rules.values()){
            for ( String s : r.rule.reasons ){
                if(!statemap.containsKey(s)){
                    statemap.put(s, new ArrayList<String>());
                }
                    statemap.get(s).add(r.toString());
                }
            }

        // HashMap iteration leaves the order of the reason groups unspecified; rule names within a
        // group keep their insertion order.
        for (String s : statemap.keySet()){
            System.out.println("Since we want:" + s);
            for ( String rulename : statemap.get(s)){
                System.out.println("\t"+rulename);
            }
        }

        }

    /**
     * Splits on commas into a new list: "Social,GroupSocial" gives [Social, GroupSocial],
     * "Rounder" gives [Rounder], and "" gives one empty string. Empty pieces between commas are
     * kept, while String.split drops trailing empty ones.
     */
    static ArrayList<String> fromCSS(String s){
        ArrayList<String>out = new ArrayList<>();
        if(s.contains(",")){
            String[]splits = s.split(",");
            for (String split : splits){
                out.add(split);
            }
        }else{
            out.add(s);
        }
        return out;
    }

}
