/*
 * Builds the channel adapter for the running build by looking up a channel key in a fixed table of
 * adapter class names and creating that class by reflection. The static table is filled once, when
 * the class is initialised, and is only read after that. getAdapterForType is the single entry
 * point: SplCardAndroid calls it from onCreate with the key taken from its activity meta-data,
 * then calls init on the result. Subclasses inherit only the SplChannelInterface contract, so each
 * named class supplies every channel operation itself.
 */
package com.im82.famoushero;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public abstract class SplBaseAdapter  implements SplChannelInterface{
	/**
	 * Maps a channel key from SplConfig to the fully qualified name of its adapter class. Names
	 * are kept as strings, so a class is loaded only when its key is requested.
	 */
	private static final HashMap<String,String> s_AdapterMap = new HashMap<String,String>();
	static{
		s_AdapterMap.put(SplConfig.TYPE_QIHOO360, "com.im82.famoushero.adapter.QiHoo360Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A8, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_ANZHI, "com.im82.famoushero.adapter.AnzhiAdapter");
		s_AdapterMap.put(SplConfig.TYPE_MI, "com.im82.famoushero.adapter.MiAdapter");
		s_AdapterMap.put(SplConfig.TYPE_91, "com.im82.famoushero.adapter.Android91Adapter");
		s_AdapterMap.put(SplConfig.TYPE_UC, "com.im82.famoushero.adapter.UCAdapter");
		s_AdapterMap.put(SplConfig.TYPE_DANGLE, "com.im82.famoushero.adapter.DangleAdapter");
		s_AdapterMap.put(SplConfig.TYPE_DUOKU, "com.im82.famoushero.adapter.DuokuAdapter");
		s_AdapterMap.put(SplConfig.TYPE_WDJ, "com.im82.famoushero.adapter.WandoujiaAdapter");
		s_AdapterMap.put(SplConfig.TYPE_SINA, "com.im82.famoushero.adapter.SinaAdapter");
		// Several keys, including gg91 and the numbered a0xx keys, resolve to the same A8Adapter
		// class. SplCardAndroid still records the key itself through setVender and the trace
		// calls.
		s_AdapterMap.put(SplConfig.TYPE_GG91, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A009, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A010, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A011, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A012, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_GFAN, "com.im82.famoushero.adapter.GfanAdapter");
		s_AdapterMap.put(SplConfig.TYPE_APPCHINA, "com.im82.famoushero.adapter.AppChinaAdapter");
		s_AdapterMap.put(SplConfig.TYPE_A021, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A022, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A023, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A024, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A025, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A026, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A027, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A028, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A029, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A030, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A031, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A032, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A033, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A034, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A035, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A036, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A037, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A038, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A039, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A040, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A041, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A042, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A067, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A068, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A069, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A070, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A071, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A072, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A073, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A074, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A075, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A076, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A077, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A078, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A079, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A080, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A081, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A082, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A083, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A084, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A085, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A086, "com.im82.famoushero.adapter.A8Adapter");
	}
	
	/**
	 * Returns a new adapter for adapterType, or null. The class must expose a public constructor
	 * taking exactly (SplCardAndroid, Object), because getConstructor matches public constructors
	 * by their declared parameter types. param is passed through unchanged, and onCreate passes an
	 * empty string. Example: "a8" maps to A8Adapter, whose constructor is called with (activity,
	 * "") and the result is cast to SplBaseAdapter.
	 */
	public static SplBaseAdapter  getAdapterForType(SplCardAndroid activity,String adapterType,Object param){
		String className=SplBaseAdapter.s_AdapterMap.get(adapterType);
		SplBaseAdapter adp = null;
		// An unknown key, including null, only logs an error and falls through to return null.
		if(className==null){
			SplLog.error("Adapter type name is error : "+adapterType);
		}else{
			Class<?> myClass = null;
			try{
				myClass= Class.forName(className);
			}catch(ClassNotFoundException e){
				SplLog.error("Couldn't find :" + className);
			}
	        Class<?>[] paramTypes = {SplCardAndroid.class , Object.class};
	        Object[] args  = { activity,param };
	        try{
	        	Constructor<?> constructor = myClass.getConstructor(paramTypes);
	            // Any failure here is caught and leaves adp null: no matching constructor, a
	            // constructor that throws, or a class that is not an SplBaseAdapter.
	            adp = (SplBaseAdapter)constructor.newInstance(args);
	        }catch(Exception e){
	        	e.printStackTrace();
	            SplLog.error("Couldn't create adapter for type: " +adapterType);
	          }
		}
		// Callers must check the result for null; onCreate calls init only when it is non-null.
		return adp;
	}	
}
