/* common.js: the pages' common static script, linked through the cache2 jsResource tag with its version (T_JSCACHE_VERSION, type 11: static) */
