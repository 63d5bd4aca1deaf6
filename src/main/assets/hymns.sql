-- Sample data: made-up words, no real hymn's text.
CREATE TABLE Hymns (_id INTEGER PRIMARY KEY, kanText TEXT, tune TEXT, tuneType TEXT, author TEXT, musician TEXT, recorded TEXT, cat TEXT);
CREATE TABLE Favourites (hymnId INTEGER);
CREATE TABLE Music (_id INTEGER, description TEXT, recorded TEXT, url TEXT, isLocal INTEGER);
CREATE TABLE Indices (_id INTEGER PRIMARY KEY, kanText TEXT, catId INTEGER, alphaCat_k INTEGER, alphaSort_k INTEGER);
CREATE TABLE Category (_id INTEGER PRIMARY KEY, kanText TEXT, sort_k INTEGER);
CREATE TABLE Alphabet (_id INTEGER PRIMARY KEY, kanText TEXT, sort_k INTEGER);
INSERT INTO Category VALUES (1, 'Praise', 1), (2, 'Evening', 2), (3, 'Prayer', 3);
INSERT INTO Alphabet VALUES (1, 'L', 1), (2, 'M', 2), (3, 'S', 3);
INSERT INTO Hymns VALUES
(1, 'Lumi sava tera,
koli ande vim.
Pera soni vatu,
lumi kasa rim.', 'Tune 1', 'Lumi Sava', 'K. Mardi', 'S. Tolan', '', 'Praise'),
(2, 'Moro linde faya,
tavi seno rum.
Lira pe domo,
kavi lesa tum.', 'Tune 2', 'Moro Linde', 'P. Venno', 'S. Tolan', '', 'Praise'),
(3, 'Sela voni taru,
nemi osa vel.
Dari muno peta,
sila ravo tel.', 'Tune 3', 'Sela Voni', 'K. Mardi', 'R. Ambo', '', 'Evening'),
(4, 'Lira pe domo,
falu kima ren.
Tosa vimi lura,
pano sede men.', 'Tune 4', 'Lira Pe', 'D. Solu', 'R. Ambo', '', 'Prayer'),
(5, 'Miva tol sarin,
jeto lamu vas.
Runi kase mola,
tera fino pas.', 'Tune 5', 'Miva Tol', 'P. Venno', 'S. Tolan', '', 'Evening');
INSERT INTO Indices VALUES
(1, 'Lumi sava tera', 1, 1, 1), (2, 'Moro linde faya', 1, 2, 3), (3, 'Sela voni taru', 2, 3, 5),
(4, 'Lira pe domo', 3, 1, 2), (5, 'Miva tol sarin', 2, 2, 4);
INSERT INTO Music VALUES (2, 'Organ', 'Sample tone', 'tone.wav', 1),
(3, 'Choir', 'Sample tone', 'tone.wav', 1), (3, 'Piano', 'Sample tone, second take', 'tone.wav', 1);
