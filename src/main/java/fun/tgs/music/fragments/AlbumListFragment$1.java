package fun.tgs.music.fragments;
