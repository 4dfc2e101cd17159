package tr.brirovex.istanbul.crowndeluxe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package name. It has to match the one declared in the
         * manifest for C2D messaging.
         */
        public static final String C2D_MESSAGE="tr.brirovex.istanbul.crowndeluxe.permission.C2D_MESSAGE";
    }
}
