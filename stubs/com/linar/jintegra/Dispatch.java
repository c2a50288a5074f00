// Stands in for com.linar.jintegra.Dispatch (J-Integra COM bridge, not served). No COM host here: the "COM object" is a
// Java object (the bound object, or an instance of the Java class named as progId) called by member name through reflection.
package com.linar.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch {
    private Object target;
    private String iid;

    public Dispatch() {}

    public Dispatch(Object punk, String iid) throws IOException {
        this.target = punk;
        this.iid = iid;
    }

    public Dispatch(String machineName, String iid, String progIdOrClassName, AuthInfo ai) throws IOException {
        this.iid = iid;
        try {
            target = Class.forName(progIdOrClassName).newInstance();
        } catch (Exception e) {
            throw new AutomationException("Cannot create COM object " + progIdOrClassName + " on " + machineName + ": " + e);
        }
    }

    public void addListener(String eventName, Object listener, Object param) throws IOException {
        throw new AutomationException("No event source " + eventName);
    }

    public void removeListener(String eventName, Object listener) throws IOException {
    }

    /** args: the member's arguments followed by the holder of its return value. */
    protected void vtblInvoke(String name, int slot, Object[] args) throws IOException {
        Object[] in = new Object[args.length - 1];
        System.arraycopy(args, 0, in, 0, in.length);
        ((Object[]) args[args.length - 1])[0] = call(name, in);
    }

    public int getDispatchIdOfName(String name) throws NoSuchFieldException, IOException {
        MemberDesc[] descs = (MemberDesc[]) InterfaceDesc.members.get(iid);
        for (int i = 0; descs != null && i < descs.length; i++)
            if (descs[i].name.equals(name)) return i + 1;
        throw new NoSuchFieldException(name);
    }

    public Variant invoke(String name, int dispId, long flags, Variant[] args) throws IOException {
        Object[] in = new Object[args.length];
        for (int i = 0; i < in.length; i++) in[i] = args[i].getVARIANT();
        return new Variant(name, 12, call(flags == 2L && in.length == 0 ? "get" + name : name, in));
    }

    private Object call(String name, Object[] in) throws IOException {
        if (target == null) throw new AutomationException("Not bound to a COM object");
        Method[] ms = target.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (!ms[i].getName().equalsIgnoreCase(name) || ms[i].getParameterTypes().length != in.length) continue;
            try {
                return ms[i].invoke(target, in);
            } catch (InvocationTargetException e) {
                throw new AutomationException(String.valueOf(e.getTargetException()));
            } catch (Exception e) {
                throw new AutomationException(e.toString());
            }
        }
        throw new AutomationException("Unknown member " + name);
    }
}
