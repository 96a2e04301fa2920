/*
 * Message type whose singleton default instance zzb is registered with zzcb when the class loads.
 * zzv() gets a zzfa builder from that instance, and zzx parses bytes against it. Field setters
 * record presence as bits in zzd, while zzf and zze together hold a one-of slot and its case.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfb extends zzcb implements zzdg {
    static final zzfb zzb = new zzfb();
    int zzd;
    Object zzf;
    int zzg;
    zzfj zzh;
    private zzfs zzi;
    int zze = 0;

    static {
        zzcb.zzp(zzfb.class, zzb);
    }

    private zzfb() {
    }

    public static zzfa zzv() {
        return (zzfa) zzb.zzg();
    }

    public static zzfb zzx(byte[] bytes, zzbn registry) throws zzci {
        return (zzfb) zzcb.zzj(zzb, bytes, registry);
    }

    /**
     * getClass() throws NullPointerException on null before any field changes; otherwise zzh is
     * stored and presence bit 2 is set.
     */
    static void access$13100(zzfb message, zzfj value) {
        value.getClass();
        message.zzh = value;
        message.zzd |= 2;
    }

    static void access$13900(zzfb message, zzfw value) {
        value.getClass();
        message.zzf = value;
        // Case 4 records that the one-of slot zzf now holds a zzfw.
        message.zze = 4;
    }

    @Override
    protected final Object zzu(int method, Object first, Object second) {
        // Dispatches on method: 1 returns (byte) 1, 3 returns the schema built by zzm, 4 a new
        // zzfb, 5 a new zzfa builder and 6 the default zzb; 2 and any other value return null.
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
                    return new zzfa(null);
                }
                return new zzfb();
            }
            Object[] objects = {"", "", "", "", zzfc.zza, "", "", zzfw.class};
            return zzm(zzb, "", objects);
        }
        return (byte) 1;
    }

    static void access$16900(zzfb message, int value) {
        // Stores one less than the argument, so 3 becomes 2, and sets presence bit 1.
        message.zzg = value - 1;
        message.zzd |= 1;
    }
}
