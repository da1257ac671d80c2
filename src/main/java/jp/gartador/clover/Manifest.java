/*
 * Holds this app's C2D_MESSAGE permission name as a constant scoped to its package.
 */
package jp.gartador.clover;

/**
 * アプリごとに用意する定数
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE=
            "jp.gartador.clover.permission.C2D_MESSAGE";
    }
}
