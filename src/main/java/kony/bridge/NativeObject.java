package kony.bridge;

import com.solvavo.vm.LuaTable;

/** The object JsBridgeLibrary acts on; its caller hands it in as the first parameter. */
public interface NativeObject {
    void close();

    void flush();

    void reset();

    Object getState();

    Object getCount();

    void sync();

    /**
     * Read config with getTable, which gives LuaNil.nil rather than null for a missing key.
     */
    void load(Object source, LuaTable config);

    Object getProperty(String name);

    void setProperty(String name, Object value);

    void configure(String name, int value, Boolean flag);
}
