/*
 * Routes calls from the Lua VM side to operations on a NativeObject that is passed as the first
 * argument, choosing the operation by method name. execute compares the interned name against six
 * names to decide whether dispatch runs on the calling thread or is posted through
 * KonyMain.runOnMainThread. Both paths write the shared lastResult field, which execute then
 * returns. dispatch checks arguments per operation, throws LuaError with a numeric code on bad
 * input, and wraps any value it produces in a one-element array.
 */
package kony.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyLogger;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class JsBridgeLibrary extends JSLibrary {

    public static final String LIBRARY_NAME = StringDecryptor.decryptB("", (char) (KeyTableA.getKey() ^ 0x3d043af5), (char) (KeyTableC.getKey() ^ 0xed8cee06));
	/**
	 * Shared by execute and the posted Runnable and never reset before a new call, so execute
	 * returns whatever this holds when its return is reached.
	 */
	private Object[] lastResult = null;

	@Override
	public String getNameSpace() {
	    // Built on each call from StringDecryptor.decryptA rather than read from LIBRARY_NAME.
	    return StringDecryptor.decryptA("", (char) (KeyTableB.getKey() ^ 0xcfc29dcf), (char) (KeyTableB.getKey() ^ 0xcfc29da2), (char) (KeyTableB.getKey() ^ 0xcfc29de6));
	}

	public Object[] execute(String methodName, Object[] params) {
		// The comparisons below use ==, which compares references, so a match needs both sides to
		// be the same interned instance; a null methodName throws here.
		methodName = methodName.intern();
		
		boolean useMainThread = true;
		// A match on any of these six names runs dispatch synchronously, so lastResult is set
		// before the return below reads it.
		if (methodName == StringDecryptor.decryptA("", (char) (KeyTableA.getKey() ^ 0x3d043a5f), (char) (KeyTableB.getKey() ^ 0xcfc29d81), (char) (KeyTableC.getKey() ^ 0xed8cee0d))
				|| methodName == StringDecryptor.decryptA("", (char) (KeyTableC.getKey() ^ 0xed8cee95), (char) (KeyTableA.getKey() ^ 0x3d043ae3), (char) (KeyTableB.getKey() ^ 0xcfc29de4))
				|| methodName == StringDecryptor.decryptA("", (char) (KeyTableC.getKey() ^ 0xed8cee4e), (char) (KeyTableA.getKey() ^ 0x3d043a7c), (char) (KeyTableA.getKey() ^ 0x3d043ad8))
				|| methodName == StringDecryptor.decryptB("", (char) (KeyTableC.getKey() ^ 0xed8ceeb4), (char) (KeyTableA.getKey() ^ 0x3d043adb))
				|| methodName == StringDecryptor.decryptB("", (char) (KeyTableD.getKey() ^ 0x15966cbb), (char) (KeyTableB.getKey() ^ 0xcfc29deb))
				|| methodName == StringDecryptor.decryptB("", (char) (KeyTableA.getKey() ^ 0x3d043abc), (char) (KeyTableA.getKey() ^ 0x3d043ad4))
			) {
			// run these directly on the calling thread.
			useMainThread = false;
			lastResult = dispatch(methodName, params);
		}
		
		if (useMainThread) {
			// methodName was reassigned above, so it is not effectively final and cannot be
			// captured by the anonymous Runnable; this copy can. params is never reassigned and is
			// captured directly.
			final String method = methodName;
			KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					lastResult = dispatch(method, params);
				}
			});
		}
			
		// On the main-thread path this value depends on whether the Runnable has already run.
		return lastResult;
	}
	
	/*
	 * Runs the named method on the native object passed as the first parameter.
	 */
	private Object[] dispatch(String methodName, Object[] params) {
		Object[] reparr = null;
		
		KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, StringDecryptor.decryptB("", (char) (KeyTableB.getKey() ^ 0xcfc29d71), (char) (KeyTableD.getKey() ^ 0x15966c64)), StringDecryptor.decryptB("", (char) (KeyTableA.getKey() ^ 0x3d043a87), (char) (KeyTableC.getKey() ^ 0xed8cee0d)) + methodName);
		
		// Every branch needs a target at index 0, so a missing array, an empty array or a nil
		// first argument returns null before any cast.
		if ((params == null || params.length == 0) || params[0] == LuaNil.nil) {
			return null;
		}
			
		// Each branch casts params[0] to NativeObject, so a first argument of another type fails
		// with a ClassCastException. A name that matches no branch falls through and returns null.
		if (methodName == StringDecryptor.decryptB("", (char) (KeyTableD.getKey() ^ 0x15966cb8), (char) (KeyTableA.getKey() ^ 0x3d043ade)))
		{
			((NativeObject)params[0]).close();
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableB.getKey() ^ 0xcfc29d92), (char) (KeyTableA.getKey() ^ 0x3d043ad5)))
		{
			((NativeObject)params[0]).flush();
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableA.getKey() ^ 0x3d043a5c), (char) (KeyTableA.getKey() ^ 0x3d043ad8)))
		{
			((NativeObject)params[0]).reset();
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableC.getKey() ^ 0xed8cee09), (char) (KeyTableA.getKey() ^ 0x3d043adf)))
		{ 
			// Value-returning branches wrap their single result in a one-element array.
			reparr = new Object[1];
			reparr[0] = ((NativeObject)params[0]).getState();
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableA.getKey() ^ 0x3d043afe), (char) (KeyTableC.getKey() ^ 0xed8cee0d)))
		{
			reparr = new Object[1];
			reparr[0] = ((NativeObject)params[0]).getCount();
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableD.getKey() ^ 0x15966ce2), (char) (KeyTableA.getKey() ^ 0x3d043ad9)))
		{
			((NativeObject)params[0]).sync();
		}
		else if (methodName == StringDecryptor.decryptA("", (char) (KeyTableC.getKey() ^ 0xed8ceecf), (char) (KeyTableC.getKey() ^ 0xed8ceebb), (char) (KeyTableC.getKey() ^ 0xed8cee0d)))
		{
			// This branch needs the source at index 1; with only the target present it throws
			// error code 101.
			if (params == null || params.length <= 1) {
				throw new LuaError(101, StringDecryptor.decryptA("", (char) (KeyTableD.getKey() ^ 0x15966c83), (char) (KeyTableB.getKey() ^ 0xcfc29d5d), (char) (KeyTableA.getKey() ^ 0x3d043adf)), StringDecryptor.decryptA("", (char) (KeyTableA.getKey() ^ 0x3d043a82), (char) (KeyTableC.getKey() ^ 0xed8ceea4), (char) (KeyTableD.getKey() ^ 0x15966c65)));
			}
			if (!(params[1] instanceof String || params[1] instanceof RawBytes)) {
				throw new LuaError(100, StringDecryptor.decryptB("", (char) (KeyTableC.getKey() ^ 0xed8cee2b), (char) (KeyTableA.getKey() ^ 0x3d043add)), StringDecryptor.decryptA("", (char) (KeyTableB.getKey() ^ 0xcfc29d5c), (char) (KeyTableA.getKey() ^ 0x3d043acf), (char) (KeyTableC.getKey() ^ 0xed8cee08)));
			}
			LuaTable configTable = null;
			
			// The third argument is optional. With exactly two params, configTable stays null and
			// null is passed to load.
			if (params.length > 2) {
				if (!(params[2] instanceof LuaTable)) {
					throw new LuaError(100, StringDecryptor.decryptA("", (char) (KeyTableB.getKey() ^ 0xcfc29d0d), (char) (KeyTableC.getKey() ^ 0xed8cee3f), (char) (KeyTableD.getKey() ^ 0x15966c61)), StringDecryptor.decryptB("", (char) (KeyTableD.getKey() ^ 0x15966c46), (char) (KeyTableD.getKey() ^ 0x15966c62)));
				}
				configTable = (LuaTable)params[2];
			}
			
			((NativeObject)params[0]).load(params[1], configTable);
		}
		else if (methodName == StringDecryptor.decryptA("", (char) (KeyTableA.getKey() ^ 0x3d043af5), (char) (KeyTableA.getKey() ^ 0x3d043a1b), (char) (KeyTableB.getKey() ^ 0xcfc29de1)))
		{
			reparr = new Object[1];
			// The key at index 1 goes through toString, so a non-string key such as a Double is
			// passed as its string form.
			reparr[0] = ((NativeObject)params[0]).getProperty(params[1].toString());
		}
		else if (methodName == StringDecryptor.decryptB("", (char) (KeyTableC.getKey() ^ 0xed8ceea7), (char) (KeyTableA.getKey() ^ 0x3d043ad4)))
		{
			((NativeObject)params[0]).setProperty(params[1].toString(), params[2]);
		}
		else if (methodName == StringDecryptor.decryptA("", (char) (KeyTableA.getKey() ^ 0x3d043a46), (char) (KeyTableB.getKey() ^ 0xcfc29d2a), (char) (KeyTableC.getKey() ^ 0xed8cee0e)))
		{
			// Index 3 is read only when it exists, so the length test below can reject short
			// arrays before anything else fails.
			Boolean callback = params.length > 3 ? CommonUtil.toBoolean(params[3]) : null;
			// The call needs exactly four params: a String, a Double and a value that
			// CommonUtil.toBoolean turns into a non-null Boolean. The Double is then truncated by
			// intValue, so 2.9 becomes 2.
			if (params == null || params.length != 4 || !(params[1] instanceof String && params[2] instanceof Double) || callback == null) {
				throw new LuaError(StringDecryptor.decryptA("", (char) (KeyTableC.getKey() ^ 0xed8ceea0), (char) (KeyTableC.getKey() ^ 0xed8cee08), (char) (KeyTableA.getKey() ^ 0x3d043adb)), 11001);
			}
			
			( (NativeObject)params[0]).configure(
					(String)params[1], 
					((Double)params[2]).intValue(), 
					callback);
		}

		// Null for the action-only branches and for unmatched names, otherwise the one-element
		// array.
		return reparr;
	}
}
