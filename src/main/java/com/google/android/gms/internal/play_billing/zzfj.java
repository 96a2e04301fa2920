/*
 * Message type with a singleton default instance registered at class load and a zzfh builder
 * obtained from zzv(). Its setters write zzf, zze and zzg, and each marks its own presence bit in
 * zzd.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfj extends zzcb implements zzdg {
    static final zzfj zzb = new zzfj();
    int zzd;
    int zze;
    int zzg;
    String zzf = "";
    private String zzh = "";

    static {
        zzcb.zzp(zzfj.class, zzb);
    }

    private zzfj() {
    }

    public static zzfh zzv() {
        return (zzfh) zzb.zzg();
    }

    static void access$13100(zzfj message, String value) {
        value.getClass();
        // Bit 2 is set before zzf is assigned, but getClass() has already thrown on null, so a
        // null call leaves the message unchanged.
        message.zzd |= 2;
        message.zzf = value;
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
                    return new zzfh(null);
                }
                return new zzfj();
            }
            Object[] objects = {"", "", "", "", zzfi.zza, ""};
            return zzm(zzb, "", objects);
        }
        return (byte) 1;
    }

    static void access$16900(zzfj message, int value) {
        message.zzd |= 1;
        // Unlike zzg below, zze keeps the argument as given.
        message.zze = value;
    }

    static void access$17700(zzfj message, int value) {
        // Stores the value minus one under bit 4, so 5 becomes 4.
        message.zzg = value - 1;
        message.zzd |= 4;
    }
}
