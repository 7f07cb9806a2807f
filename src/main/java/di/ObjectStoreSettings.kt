package di

/** The port of the local object store: the system property festival.objectStorePort, else 8787. */
val objectStorePort: Int
    get() = System.getProperty("festival.objectStorePort")?.toInt() ?: 8787

/** Where uploaded files go: the system property festival.objectStoreUrl, else the local object store. */
val objectStoreBaseUrl: String
    get() = System.getProperty("festival.objectStoreUrl") ?: "http://127.0.0.1:$objectStorePort/"
