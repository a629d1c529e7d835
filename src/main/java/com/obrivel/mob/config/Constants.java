package com.obrivel.mob.config;

public class Constants {
    public static class BackupHosts {
        /**
         * The block-list hosts. The SDK's own are not in the tree: a placeholder that resolves
         * nowhere stands first; the "ipAddress" preference names the host to use.
         */
        public static final String[] backupHosts = {"http://block-list.invalid"};
    }
}
