/* Stand-in for the cocos2d-x JS engine's native library, libcocos2djs.so: the engine is not part of
   this project, so the build makes this empty library for NESActivity's System.loadLibrary. */
