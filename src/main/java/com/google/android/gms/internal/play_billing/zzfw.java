/*
 * Message type that holds one int, zze, with presence bit 1 in zzd. A singleton default instance
 * is registered at class load, and zzv() returns a zzfu builder from it.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfw extends zzcb implements zzdg {
    static final zzfw zzb = new zzfw();
    int zzd;
    int zze;

    static {
        zzcb.zzp(zzfw.class, zzb);
    }

    private zzfw() {
    }

    public static zzfu zzv() {
        return (zzfu) zzb.zzg();
    }

    @Override
    protected final Object zzu(int method, Object first, Object second) {
        // method 1 gives (byte) 1, 3 the schema from zzm, 4 a fresh zzfw, 5 a zzfu, 6 the default
        // zzb, and any other value null.
        int index = method - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            return null;
                        }
                        return zzb;
                    }
                    return new zzfu(null);
                }
                return new zzfw();
            }
            Object[] objects = {"", "", zzfv.zza};
            return zzm(zzb, "", objects);
        }
        return (byte) 1;
    }

    static void access$13900(zzfw message, int value) {
        // Stores the argument minus one, so 2 becomes 1.
        message.zze = value - 1;
        message.zzd |= 1;
    }
}
