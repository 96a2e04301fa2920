/*
 * Message type with a one-of slot zzf, whose case is kept in zze, and a separate zzfm field zzg
 * tracked by bit 1 of zzd. A singleton default instance is registered at class load, and zzv()
 * returns a zzfy builder from it.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfz extends zzcb implements zzdg {
    static final zzfz zzb = new zzfz();
    int zzd;
    Object zzf;
    zzfm zzg;
    int zze = 0;

    static {
        zzcb.zzp(zzfz.class, zzb);
    }

    private zzfz() {
    }

    static void access$13100(zzfz message, zzff value) {
        value.getClass();
        message.zzf = value;
        // The one-of setters share zzf and overwrite its case: 2 for zzfb, 3 for zzff, 4 for zzgd.
        // Setting a zzgd after a zzff therefore leaves only the zzgd.
        message.zze = 3;
    }

    public static zzfy zzv() {
        return (zzfy) zzb.zzg();
    }

    static void access$13900(zzfz message, zzgd value) {
        value.getClass();
        message.zzf = value;
        message.zze = 4;
    }

    static void access$16900(zzfz message, zzfb value) {
        value.getClass();
        message.zzf = value;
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
                    return new zzfy(null);
                }
                return new zzfz();
            }
            Object[] objects = {"", "", "", "", zzfb.class, zzff.class, zzgd.class};
            return zzm(zzb, "", objects);
        }
        return (byte) 1;
    }

    static void access$18300(zzfz message, zzfm value) {
        // Writes zzg apart from zzf, so it is kept through any one-of change.
        message.zzg = value;
        message.zzd |= 1;
    }
}
