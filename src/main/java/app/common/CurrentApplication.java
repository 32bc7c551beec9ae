/*
 * Finds the running Application by reflection. It loads a class named at runtime and calls a
 * static no-argument method on it to get an instance. It then calls a second no-argument method on
 * that instance and casts the result to Application, returning null on any failure.
 */
package app.common;

import android.app.Application;

import com.beingyi.encrypt.BYDecoder;
import com.beingyi.encrypt.StringPool;

import java.lang.reflect.Method;

public class CurrentApplication {
	
	public static String getTargetClassName() {
		return BYDecoder.decode(StringPool.FxgfMᐧⁱʽᵎˋˈᴵﹳיᴵـˋᵔˑˑﹶˊˏˉʻʻˏᐧʼﹳᵔﹶʽᐧˈHkSAy,
				"4111aa3cad6e1f67");
	}

	public static String getInstanceMethodName() {
		return BYDecoder.decode(StringPool.vqibMٴʻˆʾˏʿיˉⁱˉᵎˊᵎˎˉˋˑיᵢʼיˈˎʿʽˈﹶﾞˑʾVCzDn,
				"4111aa3cad6e1f67");
	}

	public static String getApplicationMethodName() {
		return BYDecoder.decode(StringPool.jMuxsˆʼⁱᵔˈᵎᐧˈˈʽʼיˈˋˋᵔיˉٴʿʿˉᵢʾⁱﹶᵢʿᵔʼpwPGB,
				"4111aa3cad6e1f67");
	}

	/**
	 * 通过反射获取当前的Application，失败时返回null
	 */
	public static Application getCurrentApplication(){
		Class<?> targetClass = null;
		Application app= null;
		String targetClassName = getTargetClassName();
		try {
			targetClass = Class.forName(targetClassName);
			// The null target makes this a static call; its result becomes the receiver for the
			// application getter.
			Object instance = targetClass.getMethod(getInstanceMethodName()).invoke(null, null);
			Method applicationGetter = targetClass.getMethod(getApplicationMethodName());
			// A result that is not an Application throws ClassCastException, which the catch turns
			// into a null return like any reflective failure.
			app = (Application) applicationGetter.invoke(instance, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return app;
    }
}
