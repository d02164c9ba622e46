package fun.tgs.music.adapters;
