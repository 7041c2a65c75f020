/*
 * Holds fixed scene tables and the current scene id. SCENE_MODELS maps the numbered scenes 1 to 3
 * to ordered arrays of command codes. SCENE_VIEWS maps the clinic_ scenes to the codes they show,
 * and SCENE2ARRAY maps those same clinic_ scenes to a key string. The static block fills all three
 * maps once. CURRENTSCENE starts at the connect scene and is reassigned by changeScene under the
 * write lock, which is the only place in this class that takes the lock.
 */
package com.tallano.clinic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CommandScene {
	
	public static final String SCENE_CONNECT = "1";
	
	public static final String SCENE_DEFAULT = "2";
	
	public static final String SCENE_DTC = "3";
	
	public static final String SCENE_CLINIC_ = "clinic_";
	
	/**
	 * String concatenation, so this is "clinic_0", and the next two are "clinic_1" and "clinic_2".
	 */
	public static final String SCENE_CLINIC_0 = SCENE_CLINIC_ +0;
	
	public static final String SCENE_CLINIC_1 = SCENE_CLINIC_ +1;
	
	public static final String SCENE_CLINIC_2 = SCENE_CLINIC_ +2;
	
	public static final Map<String, String> SCENE2ARRAY = new HashMap<String, String>();
	
	public static final Map<String, String[]> SCENE_MODELS = new HashMap<String, String[]>();
	
	public static final Map<String, String[]> SCENE_VIEWS = new HashMap<String, String[]>();
	
	private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	
	private static final Lock writeLock = readWriteLock.writeLock();
	
	public static String CURRENTSCENE = SCENE_CONNECT;
	
	static {
		
		SCENE2ARRAY.put(SCENE_CLINIC_0, "key_scene_clinic_0_items");
		SCENE2ARRAY.put(SCENE_CLINIC_1, "key_scene_clinic_1_items");
		SCENE2ARRAY.put(SCENE_CLINIC_2, "key_scene_clinic_2_items");
		
		SCENE_MODELS.put(SCENE_CONNECT, new String[] {"ATD"
				, "ATZ"
				, "ATSPA0"
				, "ATDP"
				, "ATM0"
				, "ATSTFF"
				, "ATE1"
				, "0100"
		});
		
		SCENE_MODELS.put(SCENE_DEFAULT, new String[] {"0105"
				, "010C"
				, "010D"
				, "0110"
				, "TOTALTIME"
				, "TOTALDISTANCE"
				, "TOTALFUEL"
				, "INSTANTFUEL"
				, "0105"
				, "010C"
				, "010D"
				, "0110"
				, "PARKINGFUEL"
				, "PARKINGTIME"
				, "AVERAGEFUEL"
				, "AVERAGESPEED"
		});
		
		// The default scene's array with 03 put in front.
		SCENE_MODELS.put(SCENE_DTC, new String[] {"03"
				, "0105"
				, "010C"
				, "010D"
				, "0110"
				, "TOTALTIME"
				, "TOTALDISTANCE"
				, "TOTALFUEL"
				, "INSTANTFUEL"
				, "0105"
				, "010C"
				, "010D"
				, "0110"
				, "PARKINGFUEL"
				, "PARKINGTIME"
				, "AVERAGEFUEL"
				, "AVERAGESPEED"
		});
		
		SCENE_VIEWS.put(SCENE_CLINIC_0, new String[] {
				"0110",
				"0105",
				"010C",
				"010D",
				"010E",
				"015E"
		});
		
		// The eight computed trip-value codes.
		SCENE_VIEWS.put(SCENE_CLINIC_1, new String[] {
				"TOTALTIME",
				"TOTALDISTANCE",
				"TOTALFUEL",
				"INSTANTFUEL",
				"PARKINGFUEL",
				"PARKINGTIME",
				"AVERAGEFUEL",
				"AVERAGESPEED"
		});
		
		// The first four codes of the clinic_0 view, in the same order.
		SCENE_VIEWS.put(SCENE_CLINIC_2, new String[] {
				"0110",
				"0105",
				"010C",
				"010D"
		});
	}
	
	public static void changeScene(String scene) {
		writeLock.lock();
		try {
			CURRENTSCENE = scene;
		} finally {
			writeLock.unlock();
		}
	}
}
