package com.android.nuonuo;

// 守护服务与推送服务之间的连接：由一方停止另一方
interface ConnService {
	void stopService();
}
