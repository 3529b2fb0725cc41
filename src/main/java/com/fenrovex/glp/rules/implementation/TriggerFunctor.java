/*
 * Describes how a rule awards points: a whole number of points, the chance of awarding them, the
 * triggers that fire it and those that interrupt it, and the name of the rule it serves. Each of
 * the three static factories builds one kind. EveryTimeTrigger may hand off to
 * ProbabilisticTrigger.
 */
package com.fenrovex.glp.rules.implementation;

import com.fenrovex.glp.rules.GameTrigger;

import java.util.ArrayList;

public class TriggerFunctor{
	/**
	 * Holds whole points only, because the factories truncate the Double with intValue, so 5.9
	 * becomes 5.
	 */
	Integer points_per_event;
	Double probability;
	ArrayList<GameTrigger> goTriggers;
	ArrayList<GameTrigger> interruptTriggers;
	Type type;
	String appliesto;
	
	

	@Override
	public String toString() {
		return "TriggerFunctor [points_per_event=" + points_per_event
				+ ", probability=" + probability + ", goTriggers=" + goTriggers
				+ ", interruptTriggers=" + interruptTriggers + ", type=" + type
				+ ", appliesto=" + appliesto + "]";
	}

	public static TriggerFunctor EveryTimeTrigger(Double points_per_event, ArrayList<GameTrigger> triggeredon,String appliesto ){
		//Below one point per event, the value becomes the probability of awarding a single point.
		if(points_per_event >= 1.0){
			TriggerFunctor tf  = new TriggerFunctor();
			tf.points_per_event = points_per_event.intValue();
			tf.probability = 1.0;
			tf.goTriggers = triggeredon;
			tf.interruptTriggers = new ArrayList<GameTrigger>();
			tf.type = TriggerFunctor.Type.EVERYTIME;
			tf.appliesto = appliesto;
			return tf;
		}
		Double probability = points_per_event;
		return ProbabilisticTrigger(1.0, probability, triggeredon , appliesto);
		
	}
	
	/**
	 * The probability is stored as given; no range check happens here.
	 */
	public static TriggerFunctor ProbabilisticTrigger(Double points_per_event, Double probability , ArrayList<GameTrigger> triggeredon,String appliesto){
		TriggerFunctor tf = new TriggerFunctor();
		tf.points_per_event  = points_per_event.intValue();
		tf.probability = probability;
		tf.goTriggers = triggeredon;
		tf.interruptTriggers = new ArrayList<GameTrigger>();
		tf.type = Type.PROBABLISTIC;
		tf.appliesto = appliesto;
		return tf;
		
	}
	
	/**
	 * The probability is fixed at 1.0, and the stop list holding the interrupting triggers is kept
	 * by reference.
	 */
	public static TriggerFunctor InterruptableTrigger(Double points_per_event , ArrayList<GameTrigger> go , ArrayList<GameTrigger> stop , String appliesto){
		TriggerFunctor tf = new TriggerFunctor();
		tf.points_per_event = points_per_event.intValue();
		tf.probability = 1.0;
		tf.goTriggers = go;
		tf.interruptTriggers = stop;
		tf.type  = Type.INTERRUPTABLE;
		tf.appliesto = appliesto;
		return tf;
		
	}
	
	public enum Type{
		EVERYTIME,
		PROBABLISTIC,
		INTERRUPTABLE;
	}
}
