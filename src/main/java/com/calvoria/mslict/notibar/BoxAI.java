package com.calvoria.mslict.notibar;

// 场景
public class BoxAI extends BoxBase {
}
