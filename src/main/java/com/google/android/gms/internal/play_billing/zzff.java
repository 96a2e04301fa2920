/*
 * Message type with a singleton default instance registered with zzcb at class load, and a zzfe
 * builder obtained from zzv(). zzf and zze form a one-of slot and its case, and zzd holds presence
 * bits.
 */
package com.google.android.gms.internal.play_billing;

public final class zzff extends zzcb implements zzdg {
    static final zzff zzb = new zzff();
    int zzd;
    Object zzf;
    int zzg;
    int zze = 0;

    static {
        zzcb.zzp(zzff.class, zzb);
    }

    private zzff() {
    }

    public static zzfe zzv() {
        return (zzfe) zzb.zzg();
    }

    static void access$13100(zzff message, zzfw value) {
        value.getClass();
        message.zzf = value;
        // Case 2 tags zzf as a zzfw; getClass() above has already thrown on null before either
        // field is written.
        message.zze = 2;
    }

    @Override
    protected final Object zzu(int method, Object first, Object second) {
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
                    return new zzfe(null);
                }
                return new zzff();
            }
            Object[] objects = {"", "", "", "", zzfc.zza, zzfw.class};
            return zzm(zzb, "", objects);
        }
        return (byte) 1;
    }

    static void access$16900(zzff message, int value) {
        // The stored value is the argument minus one, so passing 1 stores 0; bit 1 of zzd marks it
        // as set.
        message.zzg = value - 1;
        message.zzd |= 1;
    }
}
