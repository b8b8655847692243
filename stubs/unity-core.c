/*
 * Stand-in for the game's native library libunity-core.so (not the real one): the two native
 * hooks that SmoSdkApplication binds. The game engine's setup is not rebuilt, so they do nothing.
 */
void Java_com_ss_fire_SmoSdkApplication_attachBContext(void *env, void *self, void *base) {
}

void Java_com_ss_fire_SmoSdkApplication_onCreate(void *env, void *self, void *app, void *assets) {
}
