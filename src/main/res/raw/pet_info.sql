CREATE TABLE pet_age_convert (_id INTEGER PRIMARY KEY, pet_type INTEGER, body_size INTEGER, age INTEGER, human_age INTEGER);
INSERT INTO pet_age_convert (pet_type, body_size, age, human_age) VALUES
(1,1,1,15),(1,1,2,30),(1,1,3,45),(1,1,4,60),(1,1,5,75),(1,1,6,90),(1,1,7,105),(1,1,8,120),
(1,1,9,135),(1,1,10,150),(1,1,11,165),(1,1,12,180),(1,1,24,288),(1,1,36,360),(1,1,48,432),
(1,1,60,504),(1,1,72,576),(1,1,84,648),(1,1,96,720),(1,1,108,792),(1,1,120,864),(1,1,132,936),
(1,1,144,1008),(1,1,156,1080),(1,1,168,1152),(1,1,180,1224),(1,1,192,1296),
(1,2,1,15),(1,2,2,30),(1,2,3,45),(1,2,4,60),(1,2,5,75),(1,2,6,90),(1,2,7,105),(1,2,8,120),
(1,2,9,135),(1,2,10,150),(1,2,11,165),(1,2,12,180),(1,2,24,288),(1,2,36,348),(1,2,48,408),
(1,2,60,468),(1,2,72,528),(1,2,84,588),(1,2,96,648),(1,2,108,708),(1,2,120,768),(1,2,132,828),
(1,2,144,888),(1,2,156,948),(1,2,168,1008),(1,2,180,1068),(1,2,192,1128),
(1,3,1,15),(1,3,2,30),(1,3,3,45),(1,3,4,60),(1,3,5,75),(1,3,6,90),(1,3,7,105),(1,3,8,120),
(1,3,9,135),(1,3,10,150),(1,3,11,165),(1,3,12,180),(1,3,24,288),(1,3,36,336),(1,3,48,384),
(1,3,60,432),(1,3,72,480),(1,3,84,528),(1,3,96,576),(1,3,108,624),(1,3,120,672),(1,3,132,720),
(1,3,144,768),(1,3,156,816),(1,3,168,864),(1,3,180,912),(1,3,192,960),
(2,0,1,15),(2,0,2,30),(2,0,3,45),(2,0,4,60),(2,0,5,75),(2,0,6,90),(2,0,7,105),(2,0,8,120),
(2,0,9,135),(2,0,10,150),(2,0,11,165),(2,0,12,180),(2,0,24,288),(2,0,36,336),(2,0,48,384),
(2,0,60,432),(2,0,72,480),(2,0,84,528),(2,0,96,576),(2,0,108,624),(2,0,120,672),(2,0,132,720),
(2,0,144,768),(2,0,156,816),(2,0,168,864),(2,0,180,912),(2,0,192,960);
CREATE TABLE pet_breed (_id INTEGER PRIMARY KEY, pet_race_id INTEGER, name TEXT, letter TEXT NOT NULL, icon TEXT, color TEXT, body_type INTEGER, introduce_url TEXT);
INSERT INTO pet_breed (_id, pet_race_id, name, letter, icon, body_type, introduce_url) VALUES
(1, 1, '泰迪', 'taidi', 'http://www.petsite.example/img/breed/taidi.png', 3, 'http://www.petsite.example/app/book/breed/dog/taidi.html'),
(2, 1, '柯基', 'keji', 'http://www.petsite.example/img/breed/keji.png', 2, 'http://www.petsite.example/app/book/breed/dog/keji.html'),
(3, 1, '金毛', 'jinmao', 'http://www.petsite.example/img/breed/jinmao.png', 1, 'http://www.petsite.example/app/book/breed/dog/jinmao.html'),
(4, 1, '其他', '#', NULL, 2, NULL),
(5, 2, '英国短毛猫', 'yingguoduanmaomao', 'http://www.petsite.example/img/breed/yingduan.png', 0, 'http://www.petsite.example/app/book/breed/cat/yingduan.html'),
(6, 2, '布偶猫', 'buoumao', 'http://www.petsite.example/img/breed/buou.png', 0, 'http://www.petsite.example/app/book/breed/cat/buou.html'),
(7, 3, '垂耳兔', 'chuiertu', 'http://www.petsite.example/img/breed/chuiertu.png', 0, 'http://www.petsite.example/app/book/breed/rabbit/chuiertu.html'),
(8, 3, '侏儒兔', 'zhurutu', 'http://www.petsite.example/img/breed/zhurutu.png', 0, 'http://www.petsite.example/app/book/breed/rabbit/zhurutu.html'),
(9, 4, '金丝熊', 'jinsixiong', 'http://www.petsite.example/img/breed/jinsixiong.png', 0, 'http://www.petsite.example/app/book/breed/mouse/jinsixiong.html'),
(10, 4, '三线仓鼠', 'sanxiancangshu', 'http://www.petsite.example/img/breed/sanxian.png', 0, 'http://www.petsite.example/app/book/breed/mouse/sanxian.html'),
(11, 5, '巴西龟', 'baxigui', 'http://www.petsite.example/img/breed/baxigui.png', 0, 'http://www.petsite.example/app/book/breed/little/baxigui.html'),
(12, 5, '虎皮鹦鹉', 'hupiyingwu', 'http://www.petsite.example/img/breed/hupi.png', 0, 'http://www.petsite.example/app/book/breed/little/hupi.html');
CREATE TABLE pet_weight (_id INTEGER PRIMARY KEY, pet_race_id INTEGER, pet_breed_id INTEGER, month INTEGER, weight_min INTEGER, weight_max INTEGER, status INTEGER);
INSERT INTO pet_weight (pet_race_id, pet_breed_id, month, weight_min, weight_max, status) VALUES
(1,1,3,800,1400,1),(1,1,4,1000,1800,1),(1,1,5,1200,2200,1),(1,1,6,1500,2700,1),(1,1,7,1800,3200,1),
(1,1,8,2000,3500,1),(1,1,9,2100,3800,1),(1,1,10,2200,4000,1),(1,1,11,2400,4300,1),
(1,1,1000,2500,4500,1),
(1,2,3,3000,4200,1),(1,2,4,4000,5600,1),(1,2,5,5000,7000,1),(1,2,6,6000,8400,1),(1,2,7,7000,9800,1),
(1,2,8,7800,10900,1),(1,2,9,8500,11900,1),(1,2,10,9000,12600,1),(1,2,11,9500,13300,1),
(1,2,1000,10000,14000,1),
(1,3,3,7500,10200,1),(1,3,4,10000,13600,1),(1,3,5,12500,17000,1),(1,3,6,15000,20400,1),
(1,3,7,17500,23800,1),(1,3,8,19500,26500,1),(1,3,9,21200,28900,1),(1,3,10,22500,30600,1),
(1,3,11,23800,32300,1),(1,3,1000,25000,34000,1);
CREATE TABLE pet_disease_wiki (_id INTEGER PRIMARY KEY, race_id INTEGER, code TEXT, name TEXT, letter TEXT, wiki_url TEXT);
INSERT INTO pet_disease_wiki (_id, race_id, code, name, letter, wiki_url) VALUES
(1, 1, 'd01', '犬瘟热', 'quanwenre', 'http://www.petsite.example/app/book/disease/dog/d01.html'),
(2, 1, 'd02', '犬细小病毒病', 'quanxixiaobingdubing', 'http://www.petsite.example/app/book/disease/dog/d02.html'),
(8, 1, 'd03', '狂犬病', 'kuangquanbing', 'http://www.petsite.example/app/book/disease/dog/d03.html'),
(3, 2, 'c01', '猫鼻支', 'maobizhi', 'http://www.petsite.example/app/book/disease/cat/c01.html'),
(4, 2, 'c02', '猫瘟', 'maowen', 'http://www.petsite.example/app/book/disease/cat/c02.html'),
(5, 3, 'r01', '兔球虫病', 'tuqiuchongbing', 'http://www.petsite.example/app/book/disease/rabbit/r01.html'),
(6, 4, 'm01', '湿尾症', 'shiweizheng', 'http://www.petsite.example/app/book/disease/mouse/m01.html'),
(7, 5, 'l01', '龟腐甲病', 'gufujiabing', 'http://www.petsite.example/app/book/disease/little/l01.html');
CREATE TABLE medicine_list (_id INTEGER PRIMARY KEY, name TEXT, icon TEXT, summary TEXT);
INSERT INTO medicine_list (_id, name, icon, summary) VALUES
(1, '阿莫西林', 'http://www.petsite.example/img/medicine/amoxilin.png', '抗菌消炎，用于呼吸道和皮肤感染。'),
(2, '蒙脱石散', 'http://www.petsite.example/img/medicine/mengtuoshi.png', '止泻，保护肠道黏膜。'),
(3, '甲硝唑', 'http://www.petsite.example/img/medicine/jiaxiaozuo.png', '用于厌氧菌和原虫感染。'),
(4, '扑尔敏', 'http://www.petsite.example/img/medicine/puermin.png', '缓解过敏引起的瘙痒。');
CREATE TABLE disease_symptom (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, letter TEXT);
INSERT INTO disease_symptom (_id, name, description, letter) VALUES
(1, '咳嗽', '干咳或湿咳，运动后加重。', 'K'),
(2, '流鼻涕', '鼻孔有清水样或脓性分泌物。', 'L'),
(3, '呕吐', '吐出食物、白沫或黄色液体。', 'O'),
(4, '腹泻', '大便稀软或呈水样，次数增多。', 'F'),
(5, '打喷嚏', '连续打喷嚏，常伴有流泪。', 'D');
CREATE TABLE disease (_id INTEGER PRIMARY KEY, type INTEGER, name TEXT, disease_position_id INTEGER, disease_symptom_id INTEGER, treatment TEXT, relative_symptoms TEXT, url TEXT);
INSERT INTO disease (_id, type, name, disease_position_id, disease_symptom_id, treatment, relative_symptoms, url) VALUES
(1, 1, '犬瘟热', 1, 1, '<p>隔离病犬，尽早就医，补液并控制继发感染。</p>', '发热、咳嗽、流鼻涕、眼屎增多', 'd01'),
(2, 1, '犬瘟热', 1, 2, '<p>隔离病犬，尽早就医，补液并控制继发感染。</p>', '发热、咳嗽、流鼻涕、眼屎增多', 'd01'),
(3, 1, '犬细小病毒病', 2, 3, '<p>禁食禁水，静脉补液，止吐止血。</p>', '呕吐、腹泻、便血、精神沉郁', 'd02'),
(4, 1, '犬细小病毒病', 2, 4, '<p>禁食禁水，静脉补液，止吐止血。</p>', '呕吐、腹泻、便血、精神沉郁', 'd02'),
(5, 1, '犬胃肠炎', 2, 3, '<p>短时禁食，少量多次喂水，止泻。</p>', '呕吐、腹泻、食欲下降', NULL),
(6, 2, '猫鼻支', 1, 5, '<p>保持鼻眼清洁，抗病毒并补充营养。</p>', '打喷嚏、流鼻涕、流泪、发热', 'c01'),
(7, 2, '猫鼻支', 1, 2, '<p>保持鼻眼清洁，抗病毒并补充营养。</p>', '打喷嚏、流鼻涕、流泪、发热', 'c01'),
(8, 2, '猫瘟', 2, 3, '<p>隔离病猫，补液，注射抗体血清。</p>', '呕吐、腹泻、高热、白细胞减少', 'c02'),
(9, 2, '猫瘟', 2, 4, '<p>隔离病猫，补液，注射抗体血清。</p>', '呕吐、腹泻、高热、白细胞减少', 'c02');
